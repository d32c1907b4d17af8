/*
 * Wraps another TileProvider and builds each tile by stitching the four tiles of the next zoom
 * level into one 512-pixel bitmap, encoded as PNG. getTile draws onto a fresh transparent bitmap
 * through drawSubTiles. If no child tile exists, it falls back to the delegate's own tile at the
 * requested zoom. lastZoom is mutable state kept across calls and used only to log once per zoom
 * change.
 */
package com.peltafen.bushanoi.view.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.peltafen.libs.utils.LogUtils;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

public class MergedTileProvider implements TileProvider {

    private TileProvider delegate;
    private Paint paint = new Paint();
    /**
     * Last zoom logged; it starts at 0, so the first call at zoom 0 is not logged.
     */
    private int lastZoom = 0;

    public MergedTileProvider(TileProvider delegateProvider) {
        delegate = delegateProvider;
    }

    private Bitmap createBlankBitmap() {
        // A transparent ARGB_8888 bitmap keeps quadrants with no child tile see-through.
        Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    private static final int TILE_SIZE = 512;

    // Draws the four tiles of the next zoom level into one tile; false when none exists
    private boolean drawSubTiles(Canvas canvas, int zoom, int x, int y) {
        // The four children of a tile are at doubled coordinates one zoom deeper; e.g. (3,5) at
        // zoom 10 uses (6,10), (7,10), (6,11) and (7,11) at zoom 11.
        zoom++;
        x *= 2;
        y *= 2;
        // A null from the delegate becomes NO_TILE, so the identity comparisons below cover both
        // cases.
        Tile topLeftTile = orNoTile(delegate.getTile(x, y, zoom));
        Tile bottomLeftTile = orNoTile(delegate.getTile(x, y + 1, zoom));
        Tile topRightTile = orNoTile(delegate.getTile(x + 1, y, zoom));
        Tile bottomRightTile = orNoTile(delegate.getTile(x + 1, y + 1, zoom));
        if (topLeftTile != NO_TILE || bottomLeftTile != NO_TILE || topRightTile != NO_TILE || bottomRightTile != NO_TILE) {
            if (topLeftTile != NO_TILE) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(topLeftTile.data, 0, topLeftTile.data.length);
                // Offsets 0 and 256 place each child in one quadrant of the 512 canvas; a child
                // decoded at 256 pixels fills its quadrant exactly.
                canvas.drawBitmap(bitmap, 0, 0, paint);
                // Frees the decoded pixels right after drawing, since only the canvas bitmap is
                // kept.
                bitmap.recycle();
            }
            if (bottomLeftTile != NO_TILE) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bottomLeftTile.data, 0, bottomLeftTile.data.length);
                canvas.drawBitmap(bitmap, 0, 256, paint);
                bitmap.recycle();
            }
            if (topRightTile != NO_TILE) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(topRightTile.data, 0, topRightTile.data.length);
                canvas.drawBitmap(bitmap, 256, 0, paint);
                bitmap.recycle();
            }
            if (bottomRightTile != NO_TILE) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bottomRightTile.data, 0, bottomRightTile.data.length);
                canvas.drawBitmap(bitmap, 256, 256, paint);
                bitmap.recycle();
            }
            return true;
        }
        return false;
    }

    private static Tile orNoTile(Tile tile) {
        return tile == null ? NO_TILE : tile;
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] image = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // The PNG bytes are produced before the result is checked; the bitmap is recycled after
        // encoding because only the bytes are kept.
        Bitmap bitmap = createBlankBitmap();
        Canvas canvas = new Canvas(bitmap);
        boolean isOOK = drawSubTiles(canvas, zoom, x, y);
        byte[] image = toPng(bitmap);
        bitmap.recycle();
        // Logs only when the zoom differs from the previous call, not for every tile.
        if (lastZoom != zoom) {
            lastZoom = zoom;
            LogUtils.logMessage("Vẽ tile cho mức zoom: " + zoom + "; isOOK: " + isOOK + "; x: " +
                    x + "; y: " + y);
        }
        // With no child drawn, the delegate's own tile at this zoom is returned in place of the
        // blank image.
        if (isOOK) {
            return new Tile(TILE_SIZE, TILE_SIZE, image);
        } else return delegate.getTile(x, y, zoom);
    }
}
