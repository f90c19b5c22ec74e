package com.renvovik.custommusic.client;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Settings screen for the custom track list. Every change (toggle, add, remove, reorder, shuffle)
 * is saved to MusicConfig right away, not when the screen closes.
 */
public class CustomMusicScreen extends Screen {

    private final Screen parent;
    private TrackListWidget trackList;
    private Button toggleButton;
    private Button playPauseButton;
    private ShuffleButton shuffleButton;

    public CustomMusicScreen(Screen parent) {
        super(Component.literal("Custom Music"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        MusicConfig config = MusicConfig.get();

        // Layout is built bottom-up from the screen height. For height 240: doneY 212, buttonY
        // 184, transportY 154, listBottom 144, listHeight 112, which fits 5 whole 20 px rows.
        int doneY = this.height - 28;
        int buttonY = doneY - 8 - 20;
        int transportY = buttonY - 8 - 22;
        int listTop = 32;
        int listBottom = transportY - 10;
        int listHeight = listBottom - listTop;

        // The list spans width/2-154 to width/2+154, the same span as the three 100 px buttons
        // below it with their 4 px gaps.
        trackList = new TrackListWidget(this.width / 2 - 154, listTop, 308, listHeight);

        // Move any configured track that still lives outside the music folder into it.
        Path musicDir = MusicFileStore.musicDir();
        // Keeps the original order. A track whose move fails keeps its old path, so a failed move
        // never drops an entry. The config is saved only if at least one path changed.
        List<String> migrated = new ArrayList<>(config.tracks.size());
        boolean anyMigrated = false;
        for (String path : config.tracks) {
            // Path.startsWith compares whole name elements, so a sibling folder such as "music2"
            // does not count as inside. Normalizing removes "." and ".." segments first.
            Path resolved = new File(path).toPath().toAbsolutePath().normalize();
            // Missing files are passed through unchanged here; the next loop drops them.
            if (!resolved.startsWith(musicDir) && new File(path).exists()) {
                String newPath = MusicFileStore.moveIntoMusicFolder(path);
                if (newPath != null) {
                    migrated.add(newPath);
                    anyMigrated = true;
                } else {
                    migrated.add(path);
                }
            } else {
                migrated.add(path);
            }
        }
        if (anyMigrated) {
            config.tracks = migrated;
            config.save();
        }

        // Drop tracks whose files no longer exist.
        List<String> existing = new ArrayList<>();
        // This runs after migration, so rows show the moved paths. trackList is created fresh in
        // each init, so rows are never added twice, but scroll position and selection start over.
        for (String path : config.tracks) {
            if (new File(path).exists()) {
                existing.add(path);
                trackList.addTrack(path);
            }
        }
        // Saves only when at least one entry was dropped.
        if (existing.size() != config.tracks.size()) {
            config.tracks = existing;
            config.save();
        }
        addRenderableWidget(trackList);

        // The click flips the flag, saves it, then relabels the button from the saved value.
        toggleButton = Button.builder(toggleLabel(config.enabled), b -> {
            MusicConfig c = MusicConfig.get();
            c.enabled = !c.enabled;
            c.save();
            b.setMessage(toggleLabel(c.enabled));
        }).bounds(this.width / 2 - 154, buttonY, 100, 20).build();
        addRenderableWidget(toggleButton);

        addRenderableWidget(Button.builder(Component.literal("Add Track..."), b -> openFileChooser())
                .bounds(this.width / 2 - 50, buttonY, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Remove Selected"), b -> removeSelected())
                .bounds(this.width / 2 + 54, buttonY, 100, 20).build());

        // The shuffle toggle sits at the left end of the transport row; the
        // Prev | Play/Pause | Next controls are centered on the same row.
        int transportSize = 22;
        int shuffleX = this.width / 2 - 154;
        // The button face reads MusicConfig.shuffle on every frame, so flipping the config is all
        // the click needs to do.
        shuffleButton = new ShuffleButton(shuffleX, transportY, transportSize, transportSize, b -> {
            MusicConfig c = MusicConfig.get();
            c.shuffle = !c.shuffle;
            c.save();
        });
        addRenderableWidget(shuffleButton);

        // Previous / Play|Pause / Next, centered.
        int gap = 6;
        // 3 * 22 + 2 * 6 = 78, so controlsX = width/2 - 39. Prev, Play/Pause and Next start at
        // controlsX, +28 and +56.
        int totalControlsWidth = transportSize * 3 + gap * 2;
        int controlsX = this.width / 2 - totalControlsWidth / 2;

        addRenderableWidget(Button.builder(Component.literal("◀◀"),
                b -> CustomMusicClient.PLAYER.previous())
                .bounds(controlsX, transportY, transportSize, transportSize).build());

        playPauseButton = new PlayPauseButton(controlsX + transportSize + gap, transportY,
                transportSize, transportSize, b -> CustomMusicClient.PLAYER.togglePause());
        addRenderableWidget(playPauseButton);

        addRenderableWidget(Button.builder(Component.literal("▶▶"),
                b -> CustomMusicClient.PLAYER.next())
                .bounds(controlsX + (transportSize + gap) * 2, transportY, transportSize, transportSize).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(this.width / 2 - 100, doneY, 200, 20).build());
    }

    /**
     * A compact toggle button whose face is a small crossed-arrows (shuffle) icon rather than
     * a wide text label, so it fits in the transport row alongside the other controls.
     * When shuffle is OFF, a red diagonal slash is drawn through the icon.
     */
    private static class ShuffleButton extends Button {
        private static final String GLYPH = "\u21C4";

        ShuffleButton(int x, int y, int width, int height, Button.OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, Button.DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            this.extractDefaultSprite(graphics);

            boolean on = MusicConfig.get().shuffle;
            Font font = Minecraft.getInstance().font;
            int color = this.active ? 0xFFFFFFFF : 0xFFA0A0A0;
            float s = 1.4f;
            int glyphWidth = font.width(GLYPH);

            int cx = this.getX() + this.width / 2;
            int cy = this.getY() + this.height / 2;

            // Translate to the center first, then scale. The text offsets are in unscaled glyph
            // units, so the glyph stays centered at any scale.
            graphics.pose().pushMatrix();
            graphics.pose().translate(cx, cy);
            graphics.pose().scale(s, s);
            graphics.text(font, GLYPH, -glyphWidth / 2, -4, color, false);
            graphics.pose().popMatrix();

            // When OFF, slash the icon with a diagonal from its upper-left to lower-right.
            if (!on) {
                int reach = 7; // half-length of the slash
                int slashColor = 0xFFE03020;
                // 15 steps from (cx-7, cy-7) to (cx+7, cy+7). Each step fills 3x1 px (px-1 to
                // px+2), so consecutive steps overlap horizontally and the line has no gaps.
                for (int i = -reach; i <= reach; i++) {
                    // x increases as y increases — top-left to bottom-right, like a slash "\".
                    int px = cx + i;
                    int py = cy + i;
                    graphics.fill(px - 1, py, px + 2, py + 1, slashColor);
                }
            }
        }
    }

    /**
     * Toggle button for play/pause whose face is a graphic glyph (a pause bar or a play
     * triangle, matching the current state) rather than text, so it reads unambiguously
     * what clicking it will do. Drawing is done directly so the shape can be sized and
     * centered to match the other transport buttons.
     */
    private static class PlayPauseButton extends Button {
        PlayPauseButton(int x, int y, int width, int height, Button.OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, Button.DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            this.extractDefaultSprite(graphics);

            int cx = this.getX() + this.width / 2;
            int cy = this.getY() + this.height / 2;
            int glyphColor = this.active ? 0xFFFFFFFF : 0xFFA0A0A0;

            // The face shows the action a click will take: play while paused, pause while playing.
            if (CustomMusicClient.PLAYER.isPaused()) {
                // Paused -> show a "play" triangle (▶).
                int size = 10;
                // The left edge is fixed at cx-5 and the width varies per row, so the shape points
                // right. Width is floor(8 * (1 - |row-5|/5)): row 0 gives 0, row 1 gives 1, row 3
                // gives 4, row 5 gives 8. Math.max(1, ...) keeps the zero-width tip rows visible.
                int left = cx - size / 2;
                for (int row = 0; row < size; row++) {
                    // Width of the triangle at this row: widest at the middle, tapering to points.
                    double fromCenter = Math.abs(row - size / 2.0);
                    int width = (int) (8 * (1.0 - fromCenter / (size / 2.0)));
                    int y = cy - size / 2 + row;
                    graphics.fill(left, y, left + Math.max(1, width), y + 1, glyphColor);
                }
            } else {
                // Playing -> show a "pause" bars icon (❚❚).
                int barWidth = 4;
                int barHeight = 10;
                int gap = 3;
                // gap / 2 truncates to 1, so the left bar covers cx-5 to cx-2 and the right bar
                // covers cx+1 to cx+4. The visible gap is 2 px, centered on cx.
                int leftBarX = cx - gap / 2 - barWidth;
                int rightBarX = cx + gap / 2;
                int barY = cy - barHeight / 2;
                graphics.fill(leftBarX, barY, leftBarX + barWidth, barY + barHeight, glyphColor);
                graphics.fill(rightBarX, barY, rightBarX + barWidth, barY + barHeight, glyphColor);
            }
        }
    }

    private Component toggleLabel(boolean on) {
        return Component.literal("Custom Music: " + (on ? "ON" : "OFF"));
    }

    /**
     * Adds tracks through the native dialog. Each chosen file is moved into the music folder
     * before it is listed. The dialog returns null when cancelled.
     */
    private void openFileChooser() {
        // Multi-select native dialog; the returned string separates multiple paths with "|".
        String selected;
        // The filter strings live on the MemoryStack and are freed when this block closes, so the
        // dialog call has to stay inside it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The capacity must match the number of put calls. flip() sets the limit to 3 so the
            // dialog sees exactly these patterns.
            PointerBuffer filters = stack.mallocPointer(3);
            filters.put(stack.UTF8("*.wav"));
            filters.put(stack.UTF8("*.mp3"));
            filters.put(stack.UTF8("*.ogg"));
            filters.flip();
            selected = TinyFileDialogs.tinyfd_openFileDialog(
                    "Add Track(s)", null, filters, "Audio files (*.wav, *.mp3, *.ogg)", true);
        }
        if (selected == null) {
            return;
        }

        MusicConfig config = MusicConfig.get();
        // The pattern is escaped because a bare | is regex alternation. Blank pieces and files
        // that fail to move are skipped. A path already in the config is not added again.
        for (String raw : selected.split("\\|")) {
            if (raw.isBlank()) {
                continue;
            }
            String path = MusicFileStore.moveIntoMusicFolder(raw);
            if (path == null) {
                continue;
            }
            if (!config.tracks.contains(path)) {
                config.tracks.add(path);
                trackList.addTrack(path);
            }
        }
        config.save();
    }

    /**
     * Removes only the config entry and its row; the audio file stays in the music folder. Does
     * nothing when no row is selected.
     */
    private void removeSelected() {
        TrackRow row = trackList.getSelected();
        if (row == null) {
            return;
        }
        MusicConfig config = MusicConfig.get();
        config.tracks.remove(row.path);
        config.save();
        trackList.removeTrack(row);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(this.font, this.title.getString(), this.width / 2 - this.font.width(this.title) / 2, 12, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        // Goes through ScreenAccess, which tries gui.setScreen before Minecraft.setScreen.
        ScreenAccess.setScreen(minecraft, parent);
    }

    /**
     * Scrollable, selectable list of track rows. Double-click a row to play it.
     */
    private static class TrackListWidget extends AbstractWidget {
        private static final int ROW_HEIGHT = 20;

        private final List<TrackRow> rows = new ArrayList<>();
        private TrackRow selected;
        /**
         * This is the index of the first visible row. mouseScrolled keeps it in 0..max(0,
         * rows.size() - visibleRows).
         */
        private int scrollOffset = 0;

        TrackListWidget(int x, int y, int width, int height) {
            super(x, y, width, height, Component.literal("Track list"));
        }

        void addTrack(String path) {
            rows.add(new TrackRow(path));
        }

        void removeTrack(TrackRow row) {
            // Clears the selection too, so removeSelected can never act on a row that is gone.
            rows.remove(row);
            if (selected == row) {
                selected = null;
            }
        }

        TrackRow getSelected() {
            return selected;
        }

        /** Returns paths in current on-screen order, so reordering can be saved to config. */
        List<String> currentOrder() {
            List<String> order = new ArrayList<>(rows.size());
            for (TrackRow row : rows) {
                order.add(row.path);
            }
            return order;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Whole-list dark backdrop, like other GUI lists.
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);

            // Integer division means a partial last row is never drawn or clickable.
            int visibleRows = height / ROW_HEIGHT;
            String currentPath = CustomMusicClient.PLAYER.getCurrentPath();
            for (int i = 0; i < visibleRows && i + scrollOffset < rows.size(); i++) {
                TrackRow row = rows.get(i + scrollOffset);
                int rowY = getY() + i * ROW_HEIGHT;

                // Skip drawing the row currently being dragged; the floating ghost below
                // stands in for it so it doesn't look like it's been semi-duplicated.
                if (row == draggingRow) {
                    continue;
                }

                boolean hovered = mouseX >= getX() && mouseX < getX() + width
                        && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT;
                // Rows are matched by path against the player, so the tint follows whichever track
                // is playing, however it was started. A null current path matches nothing.
                boolean isPlaying = row.path.equals(currentPath);
                // A tint marks the track that is currently playing.
                if (isPlaying) {
                    graphics.fill(getX(), rowY, getX() + width, rowY + ROW_HEIGHT, 0xFF3060A0);
                } else if (hovered && draggingRow == null) {
                    // No hover feedback while a drag is in progress.
                    graphics.fill(getX(), rowY, getX() + width, rowY + ROW_HEIGHT, 0xFF404040);
                }

                // A white outline marks the selected row.
                if (row == selected) {
                    int accent = 0xFFFFFFFF;
                    graphics.fill(getX(), rowY, getX() + width, rowY + 1, accent);                          // top
                    graphics.fill(getX(), rowY + ROW_HEIGHT - 1, getX() + width, rowY + ROW_HEIGHT, accent); // bottom
                    graphics.fill(getX(), rowY, getX() + 1, rowY + ROW_HEIGHT, accent);                     // left
                    graphics.fill(getX() + width - 1, rowY, getX() + width, rowY + ROW_HEIGHT, accent);     // right
                }

                boolean exists = row.fileExists();
                // Missing files are shown in red with a "(missing)" suffix, but stay
                // visible and selectable for removal.
                int textColor = exists ? 0xFFFFFFFF : 0xFFCC6666;
                String label = exists ? row.displayName : row.displayName + " (missing)";
                graphics.text(Minecraft.getInstance().font, label, getX() + 4, rowY + 6, textColor, false);
            }

            // Floating ghost row that follows the mouse during a drag, and a thin marker
            // showing where the dragged row will be dropped.
            if (draggingRow != null) {
                // The ghost keeps the offset at which the row was grabbed. With top 32 and height
                // 112, its y is clamped to 32..124.
                int ghostY = (int) (dragCursorY - dragGrabOffsetY);
                // Keep the ghost within the list's bounds.
                ghostY = Math.max(getY(), Math.min(getY() + height - ROW_HEIGHT, ghostY));
                graphics.fill(getX(), ghostY, getX() + width, ghostY + ROW_HEIGHT, 0xFF3A3A3A);
                graphics.fill(getX(), ghostY, getX() + width, ghostY + 1, 0xFFFFFFFF);
                graphics.fill(getX(), ghostY + ROW_HEIGHT - 1, getX() + width, ghostY + ROW_HEIGHT, 0xFFFFFFFF);
                boolean exists = draggingRow.fileExists();
                String label = exists ? draggingRow.displayName : draggingRow.displayName + " (missing)";
                graphics.text(Minecraft.getInstance().font, label, getX() + 4, ghostY + 6, exists ? 0xFFFFFFFF : 0xFFCC6666, false);

                int targetIndex = indexForY((int) dragCursorY);
                // An index at or past visibleRows puts the marker on the bottom edge of the last
                // visible row.
                int markerY = (targetIndex >= visibleRows) ? getY() + visibleRows * ROW_HEIGHT
                        : getY() + targetIndex * ROW_HEIGHT;
                graphics.fill(getX(), markerY - 1, getX() + width, markerY + 1, 0xFF60A0FF);
            }
        }

        // Double-click is detected here directly: a second click on the same row within
        // this window plays it.
        private static final long DOUBLE_CLICK_WINDOW_MS = 400;
        /**
         * -1 means there is no previous click to pair with.
         */
        private long lastClickTime = -1;
        private TrackRow lastClickedRow;

        // A mouse press only starts a drag once the cursor has moved at least this many
        // pixels away from where it went down.
        private static final int DRAG_START_THRESHOLD_PX = 4;

        /**
         * Press state: mouseDown and pendingDragRow are set on press and cleared on release.
         * draggingRow is set only after the cursor passes the threshold.
         */
        private boolean mouseDown = false;
        private TrackRow pendingDragRow;
        private double pressX, pressY;
        private TrackRow draggingRow;
        private double dragCursorY;
        private double dragGrabOffsetY;

        /** Converts a screen Y coordinate to a logical insertion index, clamped to the list. */
        private int indexForY(int screenY) {
            // Division truncates toward zero. Clamping to rows.size() lets the result mean "after
            // the last row". Example: top 32, screenY 75, scroll 2 gives 43 / 20 + 2 = 4.
            int relative = (screenY - getY()) / ROW_HEIGHT + scrollOffset;
            return Math.max(0, Math.min(rows.size(), relative));
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // Selection and double-click state are left alone while a row is being dragged.
            if (draggingRow != null) return;
            double mouseX = event.x();
            double mouseY = event.y();
            int visibleRows = height / ROW_HEIGHT;
            for (int i = 0; i < visibleRows && i + scrollOffset < rows.size(); i++) {
                int rowY = getY() + i * ROW_HEIGHT;
                if (mouseX >= getX() && mouseX < getX() + width && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
                    TrackRow clickedRow = rows.get(i + scrollOffset);

                    long now = System.currentTimeMillis();
                    // The second click must land on the same row object within 400 ms of
                    // wall-clock time.
                    boolean isDoubleClick = clickedRow == lastClickedRow
                            && (now - lastClickTime) <= DOUBLE_CLICK_WINDOW_MS;

                    selected = clickedRow;

                    if (isDoubleClick) {
                        CustomMusicClient.PLAYER.play(clickedRow.path);
                        // Reset so a third quick click starts a fresh double-click rather
                        // than chaining off this one.
                        lastClickTime = -1;
                        lastClickedRow = null;
                    } else {
                        lastClickTime = now;
                        lastClickedRow = clickedRow;
                    }
                    return;
                }
            }
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
            double mouseX = event.x();
            double mouseY = event.y();
            if (mouseDown && draggingRow == null && pendingDragRow != null) {
                // Either axis reaching 4 px starts the drag.
                if (Math.abs(mouseX - pressX) >= DRAG_START_THRESHOLD_PX || Math.abs(mouseY - pressY) >= DRAG_START_THRESHOLD_PX) {
                    draggingRow = pendingDragRow;
                    // Remember where within the row it was grabbed, so the floating ghost
                    // follows the cursor at that same offset.
                    dragGrabOffsetY = pressY - rowYOf(draggingRow);
                }
            }
            if (draggingRow != null) {
                dragCursorY = mouseY;
                // The list does not auto-scroll while dragging.
                return true;
            }
            return false;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // The normal click handling runs first. The row hit is then recorded as a possible
            // drag start. A press outside every row leaves mouseDown false, so no drag can begin.
            boolean handled = super.mouseClicked(event, doubleClick);
            double mouseX = event.x();
            double mouseY = event.y();
            int visibleRows = height / ROW_HEIGHT;
            for (int i = 0; i < visibleRows && i + scrollOffset < rows.size(); i++) {
                int rowY = getY() + i * ROW_HEIGHT;
                if (mouseX >= getX() && mouseX < getX() + width && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
                    mouseDown = true;
                    pendingDragRow = rows.get(i + scrollOffset);
                    pressX = mouseX;
                    pressY = mouseY;
                    break;
                }
            }
            return handled;
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            if (draggingRow != null) {
                int fromIndex = rows.indexOf(draggingRow);
                int toIndex = indexForY((int) event.y());
                // Dropping at the row's own index, or at the index just after it, leaves the order
                // unchanged, so nothing is moved or saved.
                if (fromIndex >= 0 && toIndex != fromIndex && toIndex != fromIndex + 1) {
                    rows.remove(fromIndex);
                    // indexForY reports a drop position in terms of the full pre-removal
                    // list; removing the dragged row from above its drop point shifts
                    // every later index up by one, so compensate before re-inserting.
                    int insertAt = (toIndex > fromIndex) ? toIndex - 1 : toIndex;
                    rows.add(insertAt, draggingRow);
                    selected = draggingRow;
                    MusicConfig config = MusicConfig.get();
                    // The whole config list is replaced with the on-screen order.
                    config.tracks = currentOrder();
                    config.save();
                }
                // A real drag ended -- report the release as handled.
                draggingRow = null;
                mouseDown = false;
                pendingDragRow = null;
                return true;
            }

            // A press that never became a drag clears its state and returns false, so the release
            // is not consumed.
            mouseDown = false;
            pendingDragRow = null;
            return false;
        }

        /** Y coordinate of the top edge of the row currently shown at this on-screen slot. */
        private int rowYOf(TrackRow row) {
            // Counted from the first visible row; it goes negative once the row has scrolled above
            // the view.
            int displayIndex = rows.indexOf(row) - scrollOffset;
            return getY() + displayIndex * ROW_HEIGHT;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
            int visibleRows = height / ROW_HEIGHT;
            int maxOffset = Math.max(0, rows.size() - visibleRows);
            // Moves one row per wheel event, whatever the magnitude; a positive deltaY scrolls
            // toward the top. Example: 12 rows with 5 visible gives a maximum offset of 7.
            scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) Math.signum(deltaY)));
            return true;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Only the selected row's name is narrated; nothing is narrated when no row is
            // selected.
            if (selected != null) {
                output.add(NarratedElementType.TITLE, Component.literal(selected.displayName));
            }
        }
    }

    private static class TrackRow {
        // How long a cached "does this file exist?" answer stays valid before the next
        // render re-checks the filesystem.
        private static final long EXISTS_RECHECK_INTERVAL_MS = 500;

        final String path;
        final String displayName;
        private final File file;

        private boolean existsCache;
        /**
         * -1 makes the first fileExists call always hit the filesystem.
         */
        private long existsCheckedAt = -1;

        TrackRow(String path) {
            this.path = path;
            // Both separators are checked so Windows and Unix paths both show only the file name,
            // e.g. "C:\x\song.ogg" becomes "song.ogg".
            int lastSlash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
            this.displayName = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
            this.file = new File(path);
        }

        /**
         * Cached existence check. Instead of calling {@link File#exists()} on every render
         * frame, the answer is re-checked at most once every
         * {@link #EXISTS_RECHECK_INTERVAL_MS}, so a just-deleted or just-restored file may
         * briefly show its old state.
         */
        boolean fileExists() {
            long now = System.currentTimeMillis();
            // The comparison is strict, so an answer exactly 500 ms old is still reused.
            if (now - existsCheckedAt > EXISTS_RECHECK_INTERVAL_MS) {
                existsCache = file.exists();
                existsCheckedAt = now;
            }
            return existsCache;
        }
    }
}
