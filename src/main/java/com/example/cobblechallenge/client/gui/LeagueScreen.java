/*
 * Base for the league screens. Init fits a LeagueViewport to the scaled window and uses its size
 * as the screen's width and height. Render wraps the incoming context in a LeagueDrawContext, and
 * every mouse event is converted into viewport units before dispatch. Render and the input
 * handlers are final, so subclasses draw through renderContent and take clicks and scrolls through
 * contentMouseClicked and contentMouseScrolled. Tooltips requested during rendering are held and
 * drawn once at the end of the frame.
 */
package com.example.cobblechallenge.client.gui;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_8000;
import net.minecraft.class_8001;

/** Every league screen shares the same viewport, backdrop, scaling and tooltip pipeline. */
public abstract class LeagueScreen extends class_437 {
    /**
     * Default fit, used until the first init supplies the real window size.
     */
    private LeagueViewport viewport = LeagueViewport.fit(540, 340);
    private java.util.List<class_5481> pendingTooltip;
    private class_8000 tooltipPositioner;
    protected LeagueScreen(class_2561 title) { super(title); }

    /**
     * Subclasses call this first: it clears old children and sets width and height to the viewport
     * size that their layout reads.
     */
    @Override protected void method_25426() { super.method_25426(); method_37067(); viewport = LeagueViewport.fit(field_22787.method_22683().method_4486(), field_22787.method_22683().method_4502()); field_22789=viewport.width(); field_22790=viewport.height(); }
    @Override public final void method_25394(class_332 source, int mouseX, int mouseY, float partialTick) {
        // The incoming context is flushed before the scaled wrapper draws into the same buffers.
        // The wrapper is flushed in finally so its queued output is submitted even if rendering
        // throws.
        source.method_51452(); class_332 g = new LeagueDrawContext(field_22787, source, viewport);
        try {
            // Mouse position in viewport units, the same units the widgets were laid out in.
            int x=(int)viewport.pointer(mouseX),y=(int)viewport.pointer(mouseY);
            renderContent(g,x,y,partialTick);
            // A held tooltip is drawn after all content so it sits on top. Its own positioner
            // places it within the viewport size, and it is then cleared so it shows only in the
            // frame that set it.
            if (pendingTooltip!=null) { g.method_51436(field_22793,pendingTooltip,(screenW,screenH,tooltipX,tooltipY,width,height)->tooltipPositioner.method_47944(field_22789,field_22790,tooltipX,tooltipY,width,height),x,y); pendingTooltip=null; }
        } finally { g.method_51452(); }
    }
    protected void renderContent(class_332 g,int mouseX,int mouseY,float d){ for (class_364 child:method_25396()) if (child instanceof class_4068 w) w.method_25394(g,mouseX,mouseY,d); }

    /**
     * The first tooltip requested in a frame wins unless a later one comes from a focused element.
     */
    @Override public void method_47942(java.util.List<class_5481> tooltip, class_8000 positioner, boolean focused) { if (pendingTooltip==null||focused){pendingTooltip=tooltip;tooltipPositioner=positioner;} }
    protected void tooltip(class_332 g, class_2561 text, int mouseX, int mouseY) { tooltip(g,field_22793.method_1728(text,Math.min(280,field_22789-30)),mouseX,mouseY); }
    /**
     * Draws at once with the standard hovered positioner, clamped to the viewport size rather than
     * the window.
     */
    protected void tooltip(class_332 g, java.util.List<class_5481> text, int mouseX, int mouseY) { g.method_51436(field_22793,text,(screenW,screenH,x,y,w,h)->class_8001.field_41687.method_47944(field_22789,field_22790,x,y,w,h),mouseX,mouseY); }

    @Override public void method_25420(class_332 g,int mouseX,int mouseY,float delta){ LeagueTheme.backdrop(g,field_22789,field_22790); }
    @Override public final boolean method_25402(double mouseX,double mouseY,int button){return contentMouseClicked(viewport.pointer(mouseX),viewport.pointer(mouseY),button);}
    protected boolean contentMouseClicked(double mouseX,double mouseY,int button){return super.method_25402(mouseX,mouseY,button);}
    @Override public final boolean method_25406(double mouseX,double mouseY,int button){return super.method_25406(viewport.pointer(mouseX),viewport.pointer(mouseY),button);} // released
    @Override public final void method_16014(double mouseX,double mouseY){super.method_16014(viewport.pointer(mouseX),viewport.pointer(mouseY));}
    /**
     * Drag deltas are converted too, since they are distances in the same units as the position.
     */
    @Override public final boolean method_25403(double mouseX,double mouseY,int button,double dx,double dy){return super.method_25403(viewport.pointer(mouseX),viewport.pointer(mouseY),button,viewport.pointer(dx),viewport.pointer(dy));}
    @Override public final boolean method_25401(double mouseX,double mouseY,double h,double v){return contentMouseScrolled(viewport.pointer(mouseX),viewport.pointer(mouseY),h,v);}
    protected boolean contentMouseScrolled(double mouseX,double mouseY,double h,double v){return super.method_25401(mouseX,mouseY,h,v);}
    @Override public boolean method_25421() { return false; }
}
