/*
 * Supplies the Android-specific map objects: map views, map engines, canvas painters and tile
 * loaders. The public createMap fills in the shared data, thread and image factory instances and
 * hands them to the protected overload, which builds a TileMapView that also receives this
 * factory.
 */
package com.fenvovel.sdk.impl.map;

import android.graphics.Canvas;

import com.fenvovel.data.android.TxNodeFactory;
import com.fenvovel.framework.account.AccountFeature;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.thread.ThreadFactory;
import com.fenvovel.sdk.api.map.MapComponent;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.image.ImageFactory;
import com.fenvovel.sdk.framework.map.CanvasPainter;
import com.fenvovel.sdk.framework.map.MapFactory;
import com.fenvovel.sdk.framework.map.Renderable;
import com.fenvovel.sdk.framework.map.TileLoader;
import com.fenvovel.sdk.framework.map.decoration.DecorationFactory;
import com.fenvovel.sdk.impl.image.ImageFactoryHolder;
import com.fenvovel.thread.ThreadManager;

/**
 * a factory class for map package.
 *  
 */
public class AndroidMapFactory extends MapFactory {

    /** implementation */
    @Override
    public final MapComponent createMapView(int type, MapEngine instance) {
        // type 2 is served by a ZoomLimitedLayer instance
        if (type == 2) {
            return new ZoomLimitedLayer(instance);
        } else {
            // Any type other than 2 falls back to whatever the base factory creates.
            return super.createMapView(type, instance);
        }
    }
    
    /**
     * Takes every collaborator as a parameter, so a caller or subclass can supply its own instead
     * of the shared ones.
     */
    protected final MapEngine createMap(Renderable r, AccountFeature account, DataFactory factory,
            ThreadFactory thread, ImageFactory i, DecorationFactory d, Object data) {
        return new TileMapView(r, account, factory, thread, i, d, this, data);
    }

    @Override
    public MapEngine createMap(Renderable r, AccountFeature account, DecorationFactory d, Object data) {
        return createMap(r, account, TxNodeFactory.getInstance(), ThreadManager.getInstance(), ImageFactoryHolder
                .getFactory(), d, data);
    }

    /** creates a renderer */
    @Override
    public final CanvasPainter createRenderer(Object paint, Object context) {
        try {
            // paint must be an Android Canvas; any other object fails the cast.
            return new CanvasPainter(((Canvas) paint), context);
        } catch (Throwable e) {
            // Any throwable, including a failed cast, surfaces as an IllegalArgumentException
            // without the original cause.
            throw new IllegalArgumentException();
        }
    }

    /**
     * creates a tileload for this factory.
     * 
     */
    @Override
    public TileLoader createTileLoader(MapEngine view, int size) {
        // The engine and size are handed unchanged to a new TileCodec on each call.
        return new TileCodec(view, size);
    }
}
