/*
 * Holds the ad creatives for three placements (top banner, bottom banner and pop-up) and rotates
 * banner creatives on a timer. updateContent picks a loader from the first character of the
 * request id, and each loader parses the "ads" JSON into one slot's list of creative strings.
 * setVisibility marks slots shown or hidden by request id. Rotation only moves a visible banner
 * whose change time has passed, and then asks AdsManager to redraw it. The timer task locks on the
 * string literal "MAIN_LOCK", the same monitor AdWebView synchronizes on.
 */
package com.evnotro.sdk;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

class AdContentController {
    
    AdSlot topBanner;
    AdSlot bottomBanner;
    AdSlot popup;
    
    /**
     * State of one placement: its creatives, which one is current, when to switch, and a pixel
     * height. Pop-up loads store -1 as the height.
     */
    class AdSlot {
        String requestId;
        ArrayList<String> contents;
        boolean visible;
        /**
         * Reset to -1 on every load in this file.
         */
        int lastShownIndex;
        int index;
        int timeToChange; // seconds
        long nextChangeTime; // milliseconds
        int height;
        
        AdSlot() {
            contents = null;
            requestId = null;
            visible = false;
            lastShownIndex = index = timeToChange = height = 0;
            nextChangeTime = 0;
        }
        
        /**
         * Returns null and logs when there is no list or the index is past its end, for example
         * after a load whose items array was empty.
         */
        String getCurrentContent() {
            if(contents != null && contents.size() > index) {
                return contents.get(index);
            } else {
                Logger.errorFormat("GetCurrentContent: Null or bad idx: Size: %d Index: %d",
                                   contents != null ? contents.size() : 0, index);
                return null;
            }
        }
        
        // assumes the main lock is held
        void rotate() {
            // An empty list is caught by the last test, because index 0 is not below size 0. A
            // single creative has nothing to rotate.
            if(!visible || contents == null || contents.size() == 1
                    || nextChangeTime > System.currentTimeMillis() || !SdkUtils.isAppInForeground() ||
                    contents.size() <= index)
                return;
            
            // Wraps around, so with 3 creatives the index goes 0, 1, 2, 0.
            ++index;
            if(index == contents.size())
                index = 0;
            
            // timeToChange is in seconds, so a value of 30 sets the next change 30000 ms from now.
            nextChangeTime = System.currentTimeMillis() + timeToChange * 1000;
            
            AdsManager.get().RotateDisplay(requestId);
        }
    }
    
    AdContentController() {
        topBanner = new AdSlot();
        bottomBanner = new AdSlot();
        popup = new AdSlot();
        
        // every second check if we need to rotate the ads
        SdkUtils.scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                rotateBanners();
            }
        }, 5000, 1000);
    }
    
    private void rotateBanners() {
        // String literals are interned, so every synchronized ("MAIN_LOCK") block in the package
        // shares one monitor.
        synchronized ("MAIN_LOCK") {
            topBanner.rotate();
            bottomBanner.rotate();
        }
    }
    
    private void setBannerContent(String requestId, JSONObject response) {
        try {
            AdSlot slot = topBanner;
            
            JSONObject ads = response.getJSONObject("ads");
            JSONObject config = ads.getJSONObject("config");
            JSONArray items = ads.getJSONArray("items");
            
            // default to top banner unless explicit bottom
            if(config.getString("position").equals("bottom"))
                slot = bottomBanner;
                
            // Only setVisibility sets visible, and only after a request id matched the slot, so
            // requestId is non-null here. Reloading the same id while shown is allowed.
            if(slot.visible && !slot.requestId.equals(requestId)) {
                Logger.info("You must hide the BANNER to show a new unit-id in the same placement. " + requestId);
                return;
            }
            
            slot.requestId = requestId;
            slot.timeToChange = config.getInt("time_to_change_ad");
            // The first rotation comes no sooner than timeToChange seconds after the load.
            slot.nextChangeTime = System.currentTimeMillis() +
                                  slot.timeToChange * 1000;
            slot.index = 0;
            slot.height = SdkUtils.getBannerHeight();
            slot.lastShownIndex = -1;
            
            // The list is filled completely before it is assigned, so the timer task sees either
            // the old list or the whole new one.
            ArrayList<String> content = new ArrayList<>();
            
            for(int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String creative = item.getString("adm");
                content.add(creative);
            }
            
            slot.contents = content;
        } catch (Exception ex) {
            Logger.error("SetBannerContent: " + ex.getMessage());
        }
    }
    
    /**
     * Uses only the first item. An empty items array throws before any slot field changes. The
     * pop-up slot is shared with interstitials, so this replaces any loaded interstitial that is
     * not showing.
     */
    private void setMultiAdContent(String requestId, JSONObject response) {
        try {
            AdSlot slot = popup;
            
            if(slot.visible) {
                Logger.info("Could not load new content while a pop-up is showing. " + requestId);
                return;
            }
            
            JSONObject ads = response.getJSONObject("ads");
            JSONArray items = ads.getJSONArray("items");
            // For a multiad only ever load the first one, it won't change
            JSONObject item = items.getJSONObject(0);
            
            slot.requestId = requestId;
            slot.contents = new ArrayList<>();
            String creative = item.getString("adm");
            slot.contents.add(creative);
            slot.height = -1;
            slot.lastShownIndex = -1;
        } catch (Exception ex) {
            Logger.error("SetMultiAdContent: " + ex.getMessage());
        }
    }
    
    /**
     * Like the multi-ad loader, but a missing config or "close_method" throws before the slot is
     * touched, so the check happens before any assignment.
     */
    private void setInterstitialContent(String requestId, JSONObject response) {
        try {
            AdSlot slot = popup;
            
            if(slot.visible) {
                Logger.info("Could not load new content while a pop-up is showing. " + requestId);
                return;
            }
            
            JSONObject ad = response.getJSONObject("ads");
            JSONObject item = ad.getJSONArray("items").getJSONObject(0);
            JSONObject config = ad.getJSONObject("config");
            // close_method must be present, but its value is not used
            config.getString("close_method");
            
            slot.requestId = requestId;
            slot.contents = new ArrayList<>();
            String creative = item.getString("adm");
            slot.contents.add(creative);
            slot.height = -1;
            slot.lastShownIndex = -1;
        } catch (Exception ex) {
            Logger.error("SetInterstitialContent: " + ex.getMessage());
        }
    }
    
    /**
     * One id can match more than one slot, and each matching slot is updated.
     */
    void setVisibility(String requestId, Boolean visible) {
        Boolean found = false;
        
        if(requestId.equals(topBanner.requestId)) {
            topBanner.visible = visible;
            found = true;
        }
        
        if(requestId.equals(bottomBanner.requestId)) {
            bottomBanner.visible = visible;
            found = true;
        }
        
        if(requestId.equals(popup.requestId)) {
            popup.visible = visible;
            found = true;
        }
        
        if(!found) {
            Logger.debug("DisplayInfo: Unable to update visibility for request " + requestId);
        }
    }

    /**
     * requestId must be non-empty. Its first character picks the loader, so "B12" loads a banner,
     * "I12" an interstitial and "M12" a multi-ad. Any other prefix is only logged.
     */
    void updateContent(String requestId, JSONObject response) {
        int type = -1;
        switch (requestId.substring(0, 1)) {
            case "B":
                type = 0;
                break; // Banner
            case "I":
                type = 1;
                break; // Interstitial
            case "M":
                type = 2;
                break; // MultiAd
        }
        
        switch(type) {
            case 0:
                setBannerContent(requestId, response);
                break;
            case 1:
                setInterstitialContent(requestId, response);
                break;
            case 2:
                setMultiAdContent(requestId, response);
                break;
            default:
                Logger.error("UpdateContent: Unknown ad type: " + requestId.substring(0, 1));
        }
    }
}
