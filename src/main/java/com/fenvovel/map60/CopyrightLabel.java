package com.fenvovel.map60;

import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;
import java.util.Calendar;

public final class CopyrightLabel extends MapOverlay {
    private TextRenderer font;
    private String text;
    private int        textWidth;
    private int        textHeight;

    public CopyrightLabel(FeatureLabelRenderer image, String provider, ComponentFactory ui, int res) {
        super(image, -1, 40);
        this.font = ElementFactory.create((Toolkit)ui, 144);
        // When ElementFactory returns no renderer, the fallback comes from the component factory,
        // so font is expected to be non-null afterwards.
        if (font == null) {
            font = ui.createRenderer(1);
            
        }
        // A null or empty provider adds nothing; one specific name, matched case-insensitively, is
        // upper-cased; any other name is kept as given, always preceded by a space.
        String pn = (provider != null && provider.length() != 0) ? (provider.equalsIgnoreCase("Navteq") ? (" " + provider.toUpperCase()) : (" " + provider)) : ("");
        this.text = "\u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + pn;
        // The width gets 2 pixels of padding on top of the measured string width.
        textWidth = font.stringWidth(this.text) + 2;
        textHeight = font.getDescent() + 2;
        depth = 0;
    }

    @Override
    public final void render(Graphics pb, int zoom, int depth) {
        if(this.text == null){
            return;
        }
        
        super.render(pb, zoom, depth);
                    

        int x = this.computeX(zoom);

        int y = this.computeY(depth);
        int color = pb.getColor();
        TextRenderer savedFont = pb.getTextRenderer();
        try {
            // -16777216 equals 0xFF000000, which is opaque black in ARGB.
            pb.setColor(-16777216);
            pb.setFont(this.font);
            pb.drawString(this.text, x, y, this.getAlignment());
        } finally {
            pb.setColor(color);
            pb.setFont(savedFont);
        }
    }

    @Override
    public final int getDepth() {
        return this.textWidth;
    }

    @Override
    public final int getLength() {
        return this.textHeight;
    }

    @Override
    public final boolean isShowing() {
        return this.visible = false;
    }
}
