/*
 * Shows one feature view sent by the server (weekly challenge, admin settings, history, an error
 * or a loading placeholder) as wrapped, scrollable body text with action buttons chosen by the
 * payload's kind. Buttons turn input into requests through FeatureClientRequests.send, each
 * carrying an action name, a key and a value. In admin mode the screen is either a single
 * key/value editor or, when the key starts with "shop:", a six-field shop item editor whose fields
 * are packed into JSON on Preview or Apply. Init creates the widgets and rendering reads them, so
 * labels are drawn only when the matching fields exist.
 */
package com.example.cobblechallenge.client.gui;

import com.example.cobblechallenge.client.FeatureClientRequests;
import com.example.cobblechallenge.network.FeatureViewPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;

/**
 * A loading instance is a placeholder that gets only a Close button and times itself out in the
 * tick handler. A non-loading admin view uses one editor set: the six shop fields when shopEditor
 * is set, otherwise key and value, and the other set stays null.
 */
public final class FeatureScreen extends LeagueScreen { private final FeatureViewPayload view; private class_342 key, value, oldItem, itemId, itemName, itemPrice, itemQuantity, itemCategory; private boolean shopEditor; private java.util.List<class_5481> lines; private int scroll; private final boolean loading; private int waitingTicks; public FeatureScreen(FeatureViewPayload view){this(view,false);} public FeatureScreen(FeatureViewPayload view, boolean loading){super(class_2561.method_43470("CHALLENGER / "+view.kind().toUpperCase(java.util.Locale.ROOT))); this.view=view; this.loading=loading;}
/**
 * After 100 client ticks (about five seconds at the normal 20 ticks per second) a still-loading
 * screen replaces itself with an error view. The current-screen check keeps it from covering a
 * screen that the user or a reply has already switched to.
 */
@Override public void method_25393(){ super.method_25393(); if(loading && ++waitingTicks >= 100 && field_22787.field_1755 == this) field_22787.method_1507(new FeatureScreen(new FeatureViewPayload("error", "The server did not answer. Check the server log and install the same mod version on both sides, then try again.", "", "")));}
/**
 * x centres a panel at most 500 wide and keeps a 10-pixel margin, so a 540-wide viewport gives
 * x=20, w=500 and a 300-wide one gives x=10, w=280. The body is rewrapped on every init, so a
 * resize reflows it. Close is added before the loading check so a waiting screen can still be
 * dismissed.
 */
@Override protected void method_25426(){super.method_25426();int x=Math.max(10,(field_22789-500)/2),w=Math.min(500,field_22789-20);shopEditor=view.kind().equals("admin")&&view.key().startsWith("shop:");lines=field_22793.method_1728(class_2561.method_43470(view.body()),w-12);int y=field_22790-28;method_37063(NeonButtonWidget.create(class_2561.method_43470("Close"),b->method_25419()).dimensions(x+w-70,y,70,20).build());
 // Loading screens stop here, so they have no action buttons and no editor fields.
 if(loading)return;if(view.kind().equals("weekly")){method_37063(NeonButtonWidget.create(class_2561.method_43470("Start challenge"),b->send("weekly_start","","")).dimensions(x,y,130,20).build());method_37063(NeonButtonWidget.create(class_2561.method_43470("Refresh"),b->send("weekly","","")).dimensions(x+140,y,80,20).build());}
 else if(view.kind().equals("admin")){
  // A blank, malformed or non-object value leaves item empty, so each shop field then falls back
  // to its default below.
  if(shopEditor){JsonObject item=new JsonObject();try{if(!view.value().isBlank())item=JsonParser.parseString(view.value()).getAsJsonObject();}catch(Exception ignored){}int fw=(w-8)/2;
   // draft keeps text the user already typed when init runs again, for example after a resize, and
   // seeds from the payload only the first time. substring(5) drops the "shop:" prefix, so a key
   // of shop:new prefills the old-item field with new.
   oldItem=field(x,field_22790-160,fw,"Old item ID, or new",draft(oldItem,view.key().substring(5)));itemId=field(x+fw+8,field_22790-160,fw,"Item ID (mod:item)",draft(itemId,property(item,"id","")));itemName=field(x,field_22790-128,fw,"Display name",draft(itemName,property(item,"name","")));itemPrice=field(x+fw+8,field_22790-128,fw,"Price in points",draft(itemPrice,property(item,"price","")));itemQuantity=field(x,field_22790-96,fw,"Quantity",draft(itemQuantity,property(item,"quantity","1")));itemCategory=field(x+fw+8,field_22790-96,fw,"Category: misc / medicine / ...",draft(itemCategory,property(item,"category","misc")));
  } else {String oldKey=draft(key,view.key()),oldValue=draft(value,view.value());key=new class_342(field_22793,x,field_22790-100,w,18,class_2561.method_43470("Setting key"));key.method_1880(256);key.method_1852(oldKey);key.method_47404(class_2561.method_43470("Setting key, or shop:new / shop:old_item_id"));value=new class_342(field_22793,x,field_22790-68,w,18,class_2561.method_43470("New value"));value.method_1880(4096);value.method_1852(oldValue);value.method_47404(class_2561.method_43470("true / false / number / full shop JSON"));method_37063(key);method_37063(value);}
  // The toggle opens a fresh admin view locally, without a request, and carries the current body
  // over. An empty key gives the settings editor and shop:new gives a blank shop editor.
  method_37063(NeonButtonWidget.create(class_2561.method_43470("Preview"),b->send("admin_preview",editorKey(),editorValue())).dimensions(x,y,90,20).build());method_37063(NeonButtonWidget.create(class_2561.method_43470("Apply"),b->send("admin_apply",editorKey(),editorValue())).dimensions(x+100,y,90,20).build());method_37063(NeonButtonWidget.create(class_2561.method_43470(shopEditor?"Settings":"Shop editor"),b->field_22787.method_1507(new FeatureScreen(new FeatureViewPayload("admin",view.body(),shopEditor?"":"shop:new","")))).dimensions(x+200,y,100,20).build());
 } else if(view.kind().equals("history")){method_37063(NeonButtonWidget.create(class_2561.method_43470("Refresh"),b->send("history","","")).dimensions(x,y,90,20).build());}}
private void send(String action,String key,String value){FeatureClientRequests.send(action,key,value);}
/**
 * Caps each shop field at 256 characters and uses the placeholder both as the widget's message and
 * as its hint.
 */
private class_342 field(int x,int y,int w,String placeholder,String value){class_342 f=new class_342(field_22793,x,y,w,18,class_2561.method_43470(placeholder));f.method_1880(256);f.method_47404(class_2561.method_43470(placeholder));f.method_1852(value);method_37063(f);return f;}
/**
 * Only primitive members are read, and numbers become strings, so {"price":25} gives "25".
 * Missing, null, array or object members give the fallback.
 */
private static String property(JsonObject object,String key,String fallback){return object.has(key)&&object.get(key).isJsonPrimitive()?object.get(key).getAsString():fallback;}
private static String draft(class_342 field,String fallback){return field==null?fallback:field.method_1882();}
/**
 * In shop mode the key always starts with shop:, and a blank old-item field sends shop:new.
 */
private String editorKey(){return shopEditor?"shop:"+(oldItem.method_1882().isBlank()?"new":oldItem.method_1882()):key.method_1882();}
/**
 * Every property is added as a string, so a price typed as 25 goes out as "price":"25". No value
 * is checked here.
 */
private String editorValue(){if(!shopEditor)return value.method_1882();JsonObject item=new JsonObject();item.addProperty("id",itemId.method_1882());item.addProperty("name",itemName.method_1882());item.addProperty("price",itemPrice.method_1882());item.addProperty("quantity",itemQuantity.method_1882());item.addProperty("category",itemCategory.method_1882());return item.toString();}
/**
 * Each wheel notch moves three lines, clamped to 0..lines-visible. With 30 lines and 10 visible,
 * one notch down (v=-1) from 0 gives 3, and the cap is 20.
 */
private int visibleLines(){return FeatureLayout.visibleLines(field_22790,view.kind().equals("admin"),shopEditor);}@Override protected boolean contentMouseScrolled(double x,double y,double h,double v){scroll=Math.max(0,Math.min(Math.max(0,lines.size()-visibleLines()),scroll-(int)(v*3)));return true;}
/**
 * Scroll is reclamped every frame because a resize can shorten the wrapped body. The thumb's
 * length is the visible share of the track: on a 100-pixel track, 10 of 40 lines gives a 25-pixel
 * thumb, and scroll 15 of a maximum 30 puts its top 37 pixels below BODY_TOP. Widgets are drawn
 * last, over the text.
 */
@Override public void method_25420(net.minecraft.class_332 g,int m,int t,float d){LeagueTheme.backdrop(g,field_22789,field_22790);}@Override protected void renderContent(net.minecraft.class_332 g,int m,int t,float d){method_25420(g,m,t,d);int x=Math.max(10,(field_22789-500)/2),w=Math.min(500,field_22789-20),accent=view.kind().equals("weekly")?LeagueTheme.PURPLE:LeagueTheme.CYAN;LeagueTheme.panel(g,x-5,8,w+10,field_22790-16,accent);LeagueTheme.header(g,field_22793,x-5,8,w+10,view.kind().toUpperCase(java.util.Locale.ROOT),view.kind().equals("admin")?"Preview / validate / apply":"Your Challenger League",accent);scroll=Math.min(scroll,Math.max(0,lines.size()-visibleLines()));if(!loading&&view.kind().equals("admin")){if(shopEditor){class_342[] fields={oldItem,itemId,itemName,itemPrice,itemQuantity,itemCategory};String[] labels={"REPLACE ID / new","ITEM IDENTIFIER","DISPLAY NAME","PRICE / CP","QUANTITY","CATEGORY"};for(int i=0;i<fields.length;i++)g.method_51433(field_22793,labels[i],fields[i].method_46426(),fields[i].method_46427()-10,LeagueTheme.MUTED,false);} else {g.method_51433(field_22793,"SETTING KEY",key.method_46426(),key.method_46427()-11,LeagueTheme.MUTED,false);g.method_51433(field_22793,"NEW VALUE",value.method_46426(),value.method_46427()-11,LeagueTheme.MUTED,false);}}for(int i=0;i<visibleLines()&&scroll+i<lines.size();i++)g.method_35720(field_22793,lines.get(scroll+i),x+6,FeatureLayout.BODY_TOP+i*FeatureLayout.LINE_HEIGHT,0xEEEEEE);int count=lines.size(),visible=visibleLines();if(count>visible){int trackHeight=Math.max(16,visible*FeatureLayout.LINE_HEIGHT),thumb=Math.max(12,trackHeight*visible/count),thumbTop=FeatureLayout.BODY_TOP+(trackHeight-thumb)*scroll/Math.max(1,count-visible);g.method_25294(x+w-3,FeatureLayout.BODY_TOP,x+w,FeatureLayout.BODY_TOP+trackHeight,LeagueTheme.BORDER);g.method_25294(x+w-3,thumbTop,x+w,thumbTop+thumb,accent);}super.renderContent(g,m,t,d);}}
