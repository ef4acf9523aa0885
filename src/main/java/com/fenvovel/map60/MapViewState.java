/*
 * Converts between map coordinates and screen pixels for one view, either flat, by shifting for
 * zoom and rotating with cached fixed-point coefficients, or in perspective, by running points
 * through the MapViewMatrix camera matrices and dividing by depth. Points come as handles whose
 * HandlePool slots are read and overwritten, or as int arrays converted in place. Setters change
 * the matrix, the Offsets view size or the origin, and reset must follow because the flat paths
 * read only the coefficients it rebuilds. setGrid and getGridCopy use unprojectPoint to recentre
 * the view and to find the map area under the screen corners.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.ZoomLevels;

final class MapViewState implements MapGrid {

    /**
     * Flat-mode rotation coefficients for the negated view rotation, zero until reset fills them;
     * products with them are shifted right by 16, so they act as 16.16 fixed point.
     */
    private long cosA = 0;
    private long sinA = 0;
    private long negSinA = 0;

    /**
     * Kept equal to cosA, completing the matrix [[cosA, negSinA], [sinA, cosB]] that flat mode
     * applies.
     */
    private long cosB = 0;

    protected int centerX = 0;
    /**
     * Perspective paths read its viewMatrix, offsets and scaleFactor; unprojectPoint reads its
     * inverseMatrix.
     */
    MapViewMatrix transform;
    /**
     * marginLeft and marginTop are the view width and height in pixels, while width and height are
     * fed to sinDegrees and cosDegrees as angles; tileX and tileY cache focal factors derived from
     * them.
     */
    Offsets viewSize;
    private HandlePool dataSource;
    private ZoomLevels projection;
    private IntPoint renderState;
    private BitOps rotationSource;
    /**
     * Extra right shift for flat mode, set from projection.offsetFor in setDepth; setGrid also
     * uses it to pick a row of its settings table.
     */
    private int angleIndex;
    private int originY;
    private int originX;
    protected int centerY = 0;

    /**
     * Starts with a new MapViewMatrix over the same projection and fresh Offsets and IntPoint.
     */
    protected MapViewState(HandlePool dataSource, ZoomLevels projection, BitOps rotationSource) {
        this(dataSource, projection, rotationSource, new MapViewMatrix(projection), new Offsets(), new IntPoint());
    }

    private MapViewState(HandlePool dataSource, ZoomLevels projection, BitOps rotationSource, MapViewMatrix transform,
            Offsets viewSize, IntPoint renderState) {
        this.dataSource = dataSource;
        this.projection = projection;
        this.rotationSource = rotationSource;
        this.transform = transform;
        this.viewSize = viewSize;
        this.renderState = renderState;
    }

    @Override
    public final int getWidth() {
        return this.viewSize.marginLeft;
    }

    /**
     * Projects a handle's map point in perspective, in units of 1/scale pixel, and overwrites its
     * slots with the screen position; returns a positive depth, or -1 after storing
     * Integer.MAX_VALUE in both slots when the point is not in front of the camera.
     */
    @Override
    public final int computeIndex(short handle, int height, int scale) {
        // Slot 1 holds the map x and slot 0 the map y.
        int mapX = this.dataSource.getSlot(handle, (byte) 1);
        int mapY = this.dataSource.getSlot(handle, (byte) 0);
        long dx = this.projection.zoomForScale((long) mapX * this.transform.rotationSin) - this.transform.xOffset;
        long dy = this.transform.yOffset - mapY;
        long dz = height;
        long camX = this.transform.viewMatrix[0][0] * dx + this.transform.viewMatrix[1][0] * dy + this.transform.viewMatrix[2][0] * dz;
        long camY = this.transform.viewMatrix[0][1] * dx + this.transform.viewMatrix[1][1] * dy + this.transform.viewMatrix[2][1] * dz;
        long weightedX = dx * this.transform.viewMatrix[0][2];
        long camZ = dy * this.transform.viewMatrix[1][2] + weightedX + this.transform.viewMatrix[2][2] * dz - (this.transform.scaleFactor << 13);
        // tileX and tileY are recomputed lazily as half the view width or height times sinDegrees
        // over cosDegrees of the Offsets angle, and cached until dirty is set again; each
        // perspective path repeats this check before dividing by them.
        if (this.viewSize.dirty) {
            this.viewSize.tileX = this.viewSize.marginLeft * MapViewMatrix.sinDegrees(this.viewSize.width) / MapViewMatrix.cosDegrees(this.viewSize.width) / 2;
            this.viewSize.tileY = this.viewSize.marginTop * MapViewMatrix.sinDegrees(this.viewSize.height) / MapViewMatrix.cosDegrees(this.viewSize.height) / 2;
            this.viewSize.dirty = false;
        }

        int depth;
        // Only points in front of the camera (negative z) are projected
        if (camZ < 0L) {
            // camZ is negative here, so the quotient is negated; dividing by camZ pulls farther
            // points toward the centre.
            long screenX = -(int) (this.viewSize.tileX * camX * scale / camZ);
            long screenY = -(int) (this.viewSize.tileY * camY * scale / camZ);
            long distance = -this.projection.zoomForScale((long) (int) camZ);
            int halfWidth = this.viewSize.marginLeft / 2;
            int halfHeight = this.viewSize.marginTop / 2;
            // With a 240x320 view and scale 4, a point on the camera axis (camX = camY = 0) is
            // stored as (480, 640); screen y grows downward, hence halfHeight minus screenY.
            this.dataSource.setSlot((int) (screenX + halfWidth * scale), (int) (halfHeight * scale - screenY), handle);
            depth = (int) distance;
        } else {
            this.dataSource.setSlot(Integer.MAX_VALUE, Integer.MAX_VALUE, handle);
            depth = -1;
        }

        return depth;
    }

    /**
     * Same projection with the mode chosen by perspective: that path stores whole pixels and a
     * depth or the -1 marker, while flat mode always stores a position and returns 0.
     */
    @Override
    public final int computeIndexFlag(short handle, int height, boolean perspective) {
        int depth;
        if (perspective) {
            int mapX = this.dataSource.getSlot(handle, (byte) 1);
            int mapY = this.dataSource.getSlot(handle, (byte) 0);
            long dx = this.projection.zoomForScale((long) mapX * this.transform.rotationSin) - this.transform.xOffset;
            long dy = this.transform.yOffset - mapY;
            long camX = this.transform.viewMatrix[0][0] * dx + this.transform.viewMatrix[1][0] * dy + this.transform.viewMatrix[2][0] * height;
            long camY = this.transform.viewMatrix[0][1] * dx + this.transform.viewMatrix[1][1] * dy + this.transform.viewMatrix[2][1] * height;
            long weightedX = dx * this.transform.viewMatrix[0][2];
            long camZ = dy * this.transform.viewMatrix[1][2] + weightedX + this.transform.viewMatrix[2][2] * height - (this.transform.scaleFactor << 13);
            if (this.viewSize.dirty) {
                this.viewSize.tileX = this.viewSize.marginLeft * MapViewMatrix.sinDegrees(this.viewSize.width) / MapViewMatrix.cosDegrees(this.viewSize.width) / 2;
                this.viewSize.tileY = this.viewSize.marginTop * MapViewMatrix.sinDegrees(this.viewSize.height) / MapViewMatrix.cosDegrees(this.viewSize.height) / 2;
                this.viewSize.dirty = false;
            }

            if (camZ < 0L) {
                // Multiplying by 1000 before dividing keeps three more decimal digits of the
                // quotient, which projection.scaleFor then receives together with that 1000.
                long screenX = -this.projection.scaleFor(this.viewSize.tileX * camX * 1000L / camZ, 1000);
                long screenY = -this.projection.scaleFor(this.viewSize.tileY * camY * 1000L / camZ, 1000);
                depth = -this.projection.zoomForScale(camZ);
                int halfWidth = this.viewSize.marginLeft / 2;
                int halfHeight = this.viewSize.marginTop / 2;
                this.dataSource.setSlot((int) (halfWidth + screenX), (int) (halfHeight - screenY), handle);
            } else {
                this.dataSource.setSlot(Integer.MAX_VALUE, Integer.MAX_VALUE, handle);
                depth = -1;
            }
        } else {
            // Flat mode: offsets from the origin are scaled to pixels by lookupFlag.
            int x = this.lookupFlag(this.dataSource.getSlot(handle, (byte) 1) - this.originX);
            int y = this.lookupFlag(this.dataSource.getSlot(handle, (byte) 0) - this.originY);
            // y must be computed first because both new values use the old x; a zero rotation
            // skips the matrix.
            if (this.transform.rotation != 0) {
                long rotatedX = this.cosA * x + this.negSinA * y;
                long rotatedY = this.cosB * y;
                y = (int) (x * this.sinA + rotatedY >> 16);
                x = (int) (rotatedX >> 16);
            }

            // The origin lands at the screen centre, (marginLeft / 2, marginTop / 2).
            int screenX = x + this.viewSize.marginLeft / 2;
            int screenY = y + this.viewSize.marginTop / 2;
            this.dataSource.setSlot(screenX, screenY, handle);
            depth = 0;
        }

        return depth;
    }

    /**
     * Converts count map points stored as [y, x] pairs into screen [x, y] pairs in place, so
     * points needs at least 2 * count entries. Returns -1 for count 0, the last point's depth in
     * perspective, and 0 in flat mode, which ignores scale.
     */
    @Override
    public final int findSegment(int[] points, int height, int scale, int count, boolean perspective) {
        int result;
        if (count == 0) {
            result = -1;
        } else {
            if (perspective) {
                long depth = -1L;
                int index = 0;
                int processed = 0;
                while (processed < count) {
                    int mapY = points[index];
                    int mapX = points[index + 1];
                    long dx = this.projection.zoomForScale((long) mapX * this.transform.rotationSin) - this.transform.xOffset;
                    long dy = this.transform.yOffset - mapY;
                    long dz = height;
                    long camX = this.transform.viewMatrix[0][0] * dx + this.transform.viewMatrix[1][0] * dy + this.transform.viewMatrix[2][0] * dz;
                    long camY = this.transform.viewMatrix[0][1] * dx + this.transform.viewMatrix[1][1] * dy + this.transform.viewMatrix[2][1] * dz;
                    long weightedX = dx * this.transform.viewMatrix[0][2];
                    long camZ = dy * this.transform.viewMatrix[1][2] + weightedX + this.transform.viewMatrix[2][2] * dz - (this.transform.scaleFactor << 13);
                    if (this.viewSize.dirty) {
                        this.viewSize.tileX = this.viewSize.marginLeft * MapViewMatrix.sinDegrees(this.viewSize.width) / MapViewMatrix.cosDegrees(this.viewSize.width) / 2;
                        this.viewSize.tileY = this.viewSize.marginTop * MapViewMatrix.sinDegrees(this.viewSize.height) / MapViewMatrix.cosDegrees(this.viewSize.height) / 2;
                        this.viewSize.dirty = false;
                    }

                    // A point behind the camera aborts the whole segment
                    if (camZ >= 0L) {
                        // Earlier pairs already hold screen values and later pairs are still map
                        // coordinates, so after -1 the array is mixed.
                        points[index] = Integer.MAX_VALUE;
                        points[index + 1] = Integer.MAX_VALUE;
                        return -1;
                    }

                    long screenX = -(int) (this.viewSize.tileX * camX * scale / camZ);
                    long screenY = -(int) (this.viewSize.tileY * camY * scale / camZ);
                    depth = -this.projection.zoomForScale((long) (int) camZ);
                    int halfWidth = this.viewSize.marginLeft / 2;
                    int halfHeight = this.viewSize.marginTop / 2;
                    points[index] = (int) (screenX + halfWidth * scale);
                    points[index + 1] = (int) (halfHeight * scale - screenY);
                    processed++;
                    index += 2;
                }

                return (int) depth;
            }

            // count << 1 is the number of array entries to walk.
            for (int index = 0; index < count << 1; index += 2) {
                int x = this.lookupFlag(points[index + 1] - this.originX);
                int y = this.lookupFlag(points[index] - this.originY);
                if (this.transform.rotation != 0) {
                    long rotatedX = this.cosA * x + this.negSinA * y;
                    long rotatedY = this.cosB * y;
                    y = (int) (x * this.sinA + rotatedY >> 16);
                    x = (int) (rotatedX >> 16);
                }

                int viewWidth = this.viewSize.marginLeft;
                int viewHeight = this.viewSize.marginTop;
                points[index] = x + viewWidth / 2;
                points[index + 1] = y + viewHeight / 2;
            }

            result = 0;
        }

        return result;
    }

    /**
     * Converts one [y, x] map point in place into a screen [x, y] point. Its perspective path runs
     * camX, camY and camZ through zoomForScale before dividing and applies no scale; a point not
     * in front of the camera returns -1 and leaves point unchanged.
     */
    @Override
    public final int findValue(int[] point, int height, boolean perspective) {
        int mapX = point[1];
        int mapY = point[0];
        int depth;
        if (perspective) {
            long dx = this.projection.zoomForScale((long) mapX * this.transform.rotationSin) - this.transform.xOffset;
            long dy = this.transform.yOffset - mapY;
            long dz = height;
            long camX = this.transform.viewMatrix[0][0] * dx + this.transform.viewMatrix[1][0] * dy + this.transform.viewMatrix[2][0] * dz;
            long camY = this.transform.viewMatrix[0][1] * dx + this.transform.viewMatrix[1][1] * dy + this.transform.viewMatrix[2][1] * dz;
            long camZ = this.transform.viewMatrix[0][2] * dx + this.transform.viewMatrix[1][2] * dy + this.transform.viewMatrix[2][2] * dz - (this.transform.scaleFactor << 13);
            long projX = this.projection.zoomForScale(camX);
            long projY = this.projection.zoomForScale(camY);
            long projZ = this.projection.zoomForScale(camZ);
            if (this.viewSize.dirty) {
                this.viewSize.tileX = this.viewSize.marginLeft * MapViewMatrix.sinDegrees(this.viewSize.width) / MapViewMatrix.cosDegrees(this.viewSize.width) / 2;
                this.viewSize.tileY = this.viewSize.marginTop * MapViewMatrix.sinDegrees(this.viewSize.height) / MapViewMatrix.cosDegrees(this.viewSize.height) / 2;
                this.viewSize.dirty = false;
            }

            if (projZ >= 0L) {
                return -1;
            }

            dx = -this.viewSize.tileX * projX / projZ;
            dy = -this.viewSize.tileY * projY / projZ;
            dz = -projZ;

            int halfWidth = this.viewSize.marginLeft / 2;
            int halfHeight = this.viewSize.marginTop / 2;
            point[0] = (int) (dx + halfWidth);
            point[1] = (int) (halfHeight - dy);
            depth = (int) dz;
        } else {
            int x = this.lookupFlag(mapX - this.originX);
            int y = this.lookupFlag(mapY - this.originY);
            if (this.transform.rotation != 0) {
                long rotatedX = this.cosA * x + this.negSinA * y;
                long rotatedY = this.cosB * y;
                y = (int) (x * this.sinA + rotatedY >> 16);
                x = (int) (rotatedX >> 16);
            }

            int screenX = x + this.viewSize.marginLeft / 2;
            int screenY = y + this.viewSize.marginTop / 2;
            point[0] = screenX;
            point[1] = screenY;
            depth = 0;
        }

        return depth;
    }

    @Override
    public final void setLevel(int marginLeft) {
        this.viewSize.setMarginLeft(marginLeft);
    }

    /**
     * Sets the view centre: originX comes from the y argument via toMapUnits and originY from the
     * x argument via levelIndexOf, while the matrix receives (x, y) unchanged.
     */
    @Override
    public final void setCell(int x, int y) {
        this.originX = MapScaleUtil.toMapUnits(y);
        this.originY = MapScaleUtil.levelIndexOf(x);
        this.transform.setCenter(x, y);
    }

    @Override
    public final void fillRange(int horizontal, int vertical, int pitch) {
        this.transform.setPitch(pitch);
        this.viewSize.setSize(horizontal, vertical);
    }

    /**
     * Recentres the view around an anchor on the centre column, (20 - step) / 20 of the way down:
     * with a 320-pixel-high view, step 5 gives y = 15 * 320 / 20 = 240 and step 20 the top edge.
     * The anchor is unprojected and the centre moved away from its map position by the same
     * distance.
     */
    @Override
    public final void setGrid(int step, int[][] settings) {
        int gridX = this.transform.getCenterX();
        int gridY = this.transform.getCenterY();
        int[] anchor = new int[]{this.getWidth() / 2, (20 - step) * this.getHeight() / 20};
        if (settings != null) {
            // setDepth updates angleIndex, so the remaining entries come from the new row
            this.setDepth(settings[this.angleIndex][0]);
            int pitch = settings[this.angleIndex][1];
            int vertical = settings[this.angleIndex][2];
            this.fillRange(settings[this.angleIndex][3], vertical, pitch);
            // reset runs before unprojecting, since it rebuilds the matrices and coefficients
            // after the new depth, pitch and size.
            this.reset();
            this.unprojectPoint(anchor, true);
            // A centre x of 100 with the anchor at 90 becomes 110; anchor[0] pairs with gridX and
            // anchor[1] with gridY.
            gridX += gridX - MapScaleUtil.levelOf(anchor[0]);
            gridY += gridY - MapScaleUtil.fromMapUnits(anchor[1]);
        } else {
            this.reset();
            // Without settings the anchor step runs only in flat mode below step 10.
            if (step < 10) {
                this.unprojectPoint(anchor, false);
                gridX += gridX - MapScaleUtil.levelOf(anchor[0]);
                gridY += gridY - MapScaleUtil.fromMapUnits(anchor[1]);
            }
        }

        // The final reset brings matrices and coefficients in line with the new centre.
        this.setCell(gridX, gridY);
        this.reset();
    }

    /**
     * Returns the map positions of four screen corners, top-left, top-right, bottom-right,
     * bottom-left, each a new pair unprojected to [y, x]. A rotated flat view widens the box by a
     * quarter of the width and height per side, so 240x320 spans (-60, -80) to (300, 400);
     * perspective uses 10 pixels sideways and below with the top edge at y = 14; an unrotated flat
     * view uses the exact screen.
     */
    @Override
    public final int[][] getGridCopy(boolean perspective) {
        int marginX;
        int marginY;
        if (!perspective && this.transform.rotation != 0) {
            marginX = this.getWidth() / 4;
            marginY = this.getHeight() / 4;
        } else if (perspective) {
            marginX = 10;
            marginY = 10;
        } else {
            marginY = 0;
            marginX = 0;
        }

        int[][] corners = new int[4][];

        for (int i = 0; i < 4; i++) {
            corners[i] = new int[2];
        }

        corners[0][0] = corners[3][0] = -marginX;
        corners[1][0] = corners[2][0] = marginX + this.getWidth();
        int top = perspective ? 14 : -marginY;
        corners[1][1] = top;
        corners[0][1] = top;
        corners[2][1] = corners[3][1] = marginY + this.getHeight();

        for (int i = 0; i < corners.length; i++) {
            this.unprojectPoint(corners[i], perspective);
        }

        return corners;
    }

    @Override
    public final int getHeight() {
        return this.viewSize.marginTop;
    }

    @Override
    public final void setBand(int marginTop) {
        this.viewSize.setMarginTop(marginTop);
    }

    @Override
    public final int getLevel() {
        return this.viewSize.marginLeft;
    }

    @Override
    public final int getBand() {
        return this.viewSize.marginTop;
    }

    /**
     * Rebuilds the matrices via updateMatrices and the flat coefficients for the negated rotation,
     * passing the angle shifted left by 8 to the BitOps sine and cosine. Flat mode reads only
     * these cached values, so a rotation set by setOffset reaches it only after reset.
     */
    @Override
    public final void reset() {
        this.transform.updateMatrices();
        int angle = -this.transform.rotation;
        this.cosA = this.rotationSource.cosine(angle << 8);
        this.sinA = this.rotationSource.sine(angle << 8);
        // negSinA and cosB complete the flat rotation matrix; unprojectPoint applies its transpose
        // to undo it.
        this.negSinA = -this.sinA;
        this.cosB = this.cosA;
    }

    @Override
    public final void setOffset(int rotation) {
        this.transform.setRotation(rotation);
    }

    @Override
    public final int getDepth() {
        return this.transform.getViewDistance();
    }

    /**
     * angleIndex follows the distance through projection.offsetFor, changing the flat zoom shift
     * and the settings row used by setGrid.
     */
    @Override
    public final void setDepth(int distance) {
        this.transform.setViewDistance(distance);
        this.angleIndex = this.projection.offsetFor(distance);
    }

    @Override
    public final int getMinValue() {
        return this.transform.rotation;
    }

    @Override
    public final int lookupMin(int value) {
        return MapViewMatrix.sinDegrees(value);
    }

    @Override
    public final int getMaxValue() {
        return this.transform.getRotation();
    }

    @Override
    public final int lookupMax(int value) {
        return MapScaleUtil.toMapUnits(value);
    }

    @Override
    public final int getCellCount() {
        return this.transform.getCenterX();
    }

    @Override
    public final int lookupCell(int value) {
        return MapScaleUtil.levelIndexOf(value);
    }

    @Override
    public final int getFlags() {
        return this.angleIndex;
    }

    /**
     * Left shift by MapConfig.zoomLevel, then arithmetic right shift by angleIndex: with 2 and 3,
     * 40 becomes 160 >> 3 = 20, and -5 becomes -20 >> 3 = -3 because negatives round down.
     */
    @Override
    public final int lookupFlag(int value) {
        return value << MapConfig.zoomLevel >> this.angleIndex;
    }

    /**
     * Inverse of findValue: turns a screen [x, y] pair into a map [y, x] pair in place and always
     * returns 0. A perspective call with zero width or height leaves point unchanged, since tileX
     * or tileY would then be zero and both are divisors below; flat mode runs regardless.
     */
    public final int unprojectPoint(int[] point, boolean perspective) {
        int viewWidth = this.viewSize.marginLeft;
        int viewHeight = this.viewSize.marginTop;
        if (viewWidth != 0 && viewHeight != 0 || !perspective) {
            int halfWidth = viewWidth >> 1;
            int halfHeight = viewHeight >> 1;
            if (perspective) {
                long screenX = point[0] - halfWidth;
                long screenY = halfHeight - point[1];
                if (this.viewSize.dirty) {
                    this.viewSize.tileX = viewWidth * MapViewMatrix.sinDegrees(this.viewSize.width) / MapViewMatrix.cosDegrees(this.viewSize.width) / 2;
                    this.viewSize.tileY = MapViewMatrix.sinDegrees(this.viewSize.height) * viewHeight / MapViewMatrix.cosDegrees(this.viewSize.height) / 2;
                    this.viewSize.dirty = false;
                }

                // Cast a ray through the screen point and intersect it with the ground plane
                long rayY = -(screenY << 13) / this.viewSize.tileY;
                // Screen offsets are shifted left by 13 before dividing by the focal factors; the
                // 8192 in rayZ is 1 << 13, the same scale for the camera axis.
                long weightedX = -(screenX << 13) / this.viewSize.tileX * this.transform.inverseMatrix[0][2];
                long rayZ = rayY * this.transform.inverseMatrix[1][2] + weightedX + 8192L * this.transform.inverseMatrix[2][2];
                long projected = this.projection.zoomForScale(rayZ);
                long depth = -(long) this.transform.scaleFactor * this.transform.inverseMatrix[2][2] / projected;
                long camX = screenX * -depth / this.viewSize.tileX;
                long camY = -depth * screenY / this.viewSize.tileY;
                long camZ = depth + this.transform.scaleFactor;
                long worldX = this.transform.inverseMatrix[0][0] * camX + this.transform.inverseMatrix[1][0] * camY + this.transform.inverseMatrix[2][0] * camZ;
                point[0] = this.projection.zoomForScale(worldX);
                long worldY = camX * this.transform.inverseMatrix[0][1] + camY * this.transform.inverseMatrix[1][1] + camZ * this.transform.inverseMatrix[2][1];
                point[1] = this.projection.zoomForScale(worldY);
                // The y result is held aside because point[1] takes the map x before point[0] is
                // set; the offsets undo the dx = ... - xOffset and dy = yOffset - mapY of the
                // forward path.
                int projectedY = point[1];
                point[1] = point[0] + this.transform.xOffset;
                point[0] = this.transform.yOffset - projectedY;
            } else {
                int offsetX = point[0] - this.viewSize.marginLeft / 2;
                int offsetY = point[1] - this.viewSize.marginTop / 2;
                int zoomShift = MapConfig.zoomLevel;
                int mapX;
                int mapY;
                if (this.transform.rotation == 0) {
                    // Undoes lookupFlag: with zoomLevel 2 and angleIndex 3, an offset of 20 pixels
                    // becomes 20 >> 2 << 3 = 40 map units; bits lost in the right shift stay lost.
                    mapX = this.originX + (offsetX >> zoomShift << this.angleIndex);
                    mapY = (offsetY >> zoomShift << this.angleIndex) + this.originY;
                } else {
                    long scaledX = offsetX >> zoomShift << this.angleIndex;
                    long scaledY = offsetY >> zoomShift << this.angleIndex;
                    long productX = this.cosA * scaledX;
                    // The zero tests only skip empty terms; the signs apply the transpose of the
                    // forward matrix, which undoes the rotation.
                    long rotatedX = this.negSinA != 0L ? productX + -this.negSinA * scaledY : productX;
                    long productY = scaledY * this.cosB;
                    long rotatedY = this.sinA != 0L ? productY + -this.sinA * scaledX : productY;
                    mapX = (int) (rotatedX >> 16) + this.originX;
                    mapY = (int) (rotatedY >> 16) + this.originY;
                }

                // Stored as [y, x], the layout findValue reads.
                point[0] = mapY;
                point[1] = mapX;
            }
        }

        return 0;
    }
}
