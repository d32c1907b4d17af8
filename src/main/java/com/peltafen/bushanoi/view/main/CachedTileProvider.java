/*
 * Serves offline map tiles from PNG files in the offline map folder named in preferences, one
 * folder per zoom level, each file named by x and y. getTile reads the whole file through
 * readTileBytes and wraps the bytes in a Tile whose stated size is the 256 base scaled by a
 * density factor. A missing or unreadable file gives NO_TILE, so the map draws nothing at that
 * position.
 */
package com.peltafen.bushanoi.view.main;

import android.content.Context;
import android.util.DisplayMetrics;

import com.peltafen.config.BusPreferences;
import com.peltafen.libs.utils.LogUtils;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CachedTileProvider implements TileProvider{

    private static final int TILE_SIZE = 256;
    private final String tileRootDir;
    private final float densityScale;

    public CachedTileProvider(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales the reported tile size by 0.6 of the screen density; e.g. density 2.0 gives 1.2,
        // so getTile reports 307 by 307 (256 × 1.2 = 307.2, truncated).
        densityScale = metrics.density * 0.6f;
        // The trailing slash lets the zoom number be appended directly to form the folder path,
        // e.g. root + "/" + 15.
        tileRootDir = BusPreferences.getMapOfflineFilePath() + "/";
    }

    private String tilePath(int x, int y, int zoom) {
        return "tiles/" +
                "zoom" + zoom + "/gm_"
                + x + "_" + y + "_" + zoom + ".png";
    }

    // Tile file name inside the zoom level folder
    private String tileFileName(int x, int y, int zoom) {
        return x + "_" + y + ".png";
    }

    private byte[] readTileBytes(int x, int y, int zoom) {
        InputStream is = null;
        try {
            // Builds the path as the zoom folder plus the x_y file; e.g. x=3, y=5, zoom=15 reads
            // <root>/15/3_5.png.
            File tile = new File(tileRootDir + zoom, tileFileName(x, y, zoom));
            if (!tile.exists()) {
                return null;
            }
            is = new FileInputStream(tile);
            // The buffer is sized by available() and filled by one read call; a -1 result means
            // end of stream and gives null.
            int dataLength = is.available();
            byte[] dataBytes = new byte[dataLength];
            int result = is.read(dataBytes, 0, dataLength);
            if (result == -1) return null;
            return dataBytes;
        } catch (Exception e) {
            LogUtils.logException("Lỗi khi tạo tile cho mức zoom: " +
                    zoom + ";x: " + x + "; y: " + y, e);
        } finally {
            // The stream is closed on every path that opened it, and a failure while closing is
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        byte[] tileBytes = readTileBytes(x, y, zoom);
        // Returning NO_TILE tells the map that no tile exists at these coordinates.
        if (tileBytes == null) {
            return NO_TILE;
        }
        return new Tile((int) (TILE_SIZE * densityScale), (int) (TILE_SIZE * densityScale), tileBytes);
    }
}
