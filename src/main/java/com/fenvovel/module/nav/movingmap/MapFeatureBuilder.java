/*
 * Builds one MovingMapButton per position in five parallel arrays and adds the buttons to the map.
 * They are created on the first call that has a non-null map and cached in features. Each later
 * call only reapplies visibility and hands the same objects to map.accept. The arrays must
 * therefore stay the same length, and the regional traffic flag and autoStat are read only while
 * the buttons are being built.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.map60.BaseMapLayer;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.UiFactory;

public final class MapFeatureBuilder 
{
    /**
     * Parallel arrays indexed together: entry i supplies the feature type, label image, position
     * pair and text resource of button i.
     */
    private int[] featureTypes = {17104, 17106, 17107, 17105}; //feature identifiers
    private int[] labelIds = {10908, 10907, 10906, 10909};     //images for symbol on features
    private int[] iconIdsA = {10604, 10605, 10605, 10606};
    private int[] iconIdsB = {10615, 10616, 10616, 10617};
    private int[] textIds = {8132, 5075, 5076, 5077};

    private AudioHost audioState;
    private FeatureRenderer[] features;
    private UiFactory  styleSet;
   

    public MapFeatureBuilder(AudioHost audioState){
  	this.audioState=audioState;
        styleSet = (UiFactory)AppContext.getInstance().getScreen();
    }

    private Display2 loadIcon(int nameId) {
		return styleSet.createSizedWidget(nameId, 0, styleSet.getDefaultStyle());
    }
   
    
    /*
     * Creates the feature markers once, then sets their visibility and
     * adds them to the map.
     */
    public final void addFeaturesToMap(MapModel map, boolean trafficHidden, boolean autoStat)                             
    {
        if (map != null)  {
            // Built only once, so later changes to autoStat or to the regional traffic flag do not
            // reach buttons that already exist.
            if (features == null) {
                //intialzing the textrenderer with the styles
                TextRenderer textRenderer = ElementFactory.create(styleSet,104);
                //one entry for each feature type
                features = new FeatureRenderer[featureTypes.length];
                for (int i = 0; i < featureTypes.length; ++i) {
                    //Retrieving the image which is to be displayed on the marker
                    Display2 image = loadIcon(labelIds[i]);
                    //Retrieving the text of the marker
                    String text = audioState.getResourceCacheBase().getString(textIds[i]);
                    MovingMapButton feature = new MovingMapButton
                    (styleSet, text, textRenderer, -1,
                     -1, image, featureTypes[i]);
                    feature.setPosition(iconIdsA[i], iconIdsB[i]);
                    feature.setScale(i);
                    // The marker gets the map's viewport, as MovingMapLayers hands its layers.
                    feature.paint(audioState.getMapModel().getView().getViewport());
                    // The type 17105 button gets a substitute title image and is disabled when the
                    // regional trafficOff flag is set or autoStat is true; autoStat does the same
                    // for type 17104 with its own image.
                    if (RegionalFeatures.getInstance().trafficOff
                        && featureTypes[i] == 17105) {
                        feature.setTitleImage(loadIcon(10913));
                        feature.setEnabled(false);
                    }
                    if(autoStat){
                        if (featureTypes[i] == 17105) {
                            feature.setTitleImage(loadIcon(10913));
                            feature.setEnabled(false);
                        }else if(featureTypes[i] ==17104) {
                            feature.setTitleImage(loadIcon(10914));
                            feature.setEnabled(false);
                        }
                    }
                    features[i] = feature;
                }
            }
            
            //Adding the feature pieces to the map
            FeatureRenderer[] pieces = features;
            if (pieces != null) {
                // Visibility is the inverse of trafficHidden and is reset on every call because
                // the cached buttons are reused.
                for (int i = 0; i < pieces.length; ++i) {
                    
                     ((BaseMapLayer) pieces[i]).setVisible(!trafficHidden);
                    

                    
                     // Buttons are handed to the map on every call, not only when they are
                     // created.
                     map.accept(pieces[i]);

                }
            }
        }
    }
}
