package com.evnotro.sdk;

import java.util.TimerTask;

/**
 * Takes the same ResponseCallback as AdsWebRequest but reports only through onSuccess; no path in
 * this class calls onFailure.
 */
class AdsTestRequest {

    /**
     * Banner response: one item whose HTML fills the view with banner.jpg scaled to fit. Width 305
     * and height 192 are given as strings here. A config block carries position top and the
     * refresh, change and unique-print timings as numbers.
     */
    private final String bannerJson          = "{ \"ads\": { \"items\": [ { \"adm\": \"<html>\\n<html>\\n<head>\\n\\t<style>\\n\\t*{margin: 0;padding: 0;}\\n\\tdiv{\\n\\tbackground-image: url(\\\"file:///android_res/drawable/banner.jpg\\\");\\n\\tbackground-position: center;\\n\\tbackground-repeat:no-repeat;\\n\\tbackground-size: contain;\\n\\tbackground-color: rgba(0,0,0,0);\\n\\theight:100vh;}\\n\\t</style>\\n</head>\\n<body>\\n\\t<div onclick=\\\"window.location.href='ads://'\\\"></div>\\n</body>\\n</html>\", \"tracking\": \"\", \"width\": \"305\", \"height\": \"192\" } ], \"config\": { \"position\": \"top\", \"time_to_refresh_ads\": 1500, \"time_to_change_ad\": 30, \"time_to_unique_print\":20 } } }";
    private final String interstitialJson    = "{ \"ads\":{ \"config\":{ \"cap\":0, \"close_method\":\"button\" }, \"items\":[ { \"adm\":\"<html><head> <style> *{margin:0;padding:0;} div{background-image:url('file:///android_res/drawable/interstitial.jpg');background-position:center;background-repeat:no-repeat;background-size:contain;background-color:rgba(0,0,0,0.5);height:100vh;} button{ float:right } </style> </head><body> <button onclick=\\\"window.location.href='ads://close'\\\">CLOSE</div></button> <div onclick=\\\"window.location.href='ads://'\\\"></div></body> </html>\", \"tracking\":\"\", \"width\":700, \"height\":500 } ] } }";
    private final String offerwallJson       = "{ \"ads\": { \"items\": [ { \"adm\": \"<html><head>  <style>  .footer{height:40%; width: 100%; bottom:0;background: #3b679e;position:absolute;overflow:hidden;}  .closeb{width:auto; float:right;}  body {background:#59B2FF;height:100vh; width: 100%;margin:0;}  .container{size:auto;overflow:scroll;}  .elem{size:auto;}  ul {list-style: none;}  ul li{clear:both;}  html{font-family: 'Lato', sans-serif;}  .main {}  .offer_element{width:20%;padding:2%;box-sizing: border-box;float:left;}  img.thumbnail{border:2px solid #DDDDDD;width:100%;height:auto;}  .offer_text {width:45%;padding:2%;box-sizing: border-box;float:left;}  .offer_text h4{font-size:1rem;color:#313131;font-weight: 700;letter-spacing: -0.05rem}  .offer_action{width:35%;padding:2%;box-sizing: border-box;float:left;}  .offer_action button{  width:100%;color:#FFFFFF;font-size:1rem;background:#59B200;border:0 none;display:block;  margin:0 auto;letter-spacing: 0rem;padding:8% 0%;  box-shadow:inset 0px 4px 2px rgba(255,255,255,0.3), 0 3px 2px rgba(0,0,0,0.4);border-radius:5px;  border-left:1px solid #A3D900;border-right:1px solid #A3D900;border-bottom:1px solid #A3D900;font-weight:300;}  </style>  </head>  <body>    <div class='header'><h1><div class='closeb' onclick=\\\"window.location.href='ads://close'\\\">close</div> OFFERWALL </h1></div>    <div class='container'>  <ul>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  </ul>  </div> </body>  </html>\", \"tracking\": \"\" } ] }}";
    /**
     * Suggested-apps response: the same six-offer list as the offerwall, but wrapped in the footer
     * class. That class pins the list to the bottom 40% of the page over a half-transparent body
     * background.
     */
    private final String suggestedAppsJson   = "{ \"ads\": { \"items\": [ { \"adm\": \"<html><head>  <style>  .footer{height:40%; width: 100%; bottom:0;background: #3b679e;position:absolute;overflow:hidden;}  .closeb{width:auto; float:right;}  body {background:rgba(0,0,0,0.5);height:100vh; width: 100%;margin:0;}  .container{size:auto;overflow:scroll;}  .elem{size:auto;}  ul {list-style: none;}  ul li{clear:both;}  html{font-family: 'Lato', sans-serif;}  .main {}  .offer_element{width:20%;padding:2%;box-sizing: border-box;float:left;}  img.thumbnail{border:2px solid #DDDDDD;width:100%;height:auto;}  .offer_text {width:45%;padding:2%;box-sizing: border-box;float:left;}  .offer_text h4{font-size:1rem;color:#313131;font-weight: 700;letter-spacing: -0.05rem}  .offer_action{width:35%;padding:2%;box-sizing: border-box;float:left;}  .offer_action button{  width:100%;color:#FFFFFF;font-size:1rem;background:#59B200;border:0 none;display:block;  margin:0 auto;letter-spacing: 0rem;padding:8% 0%;  box-shadow:inset 0px 4px 2px rgba(255,255,255,0.3), 0 3px 2px rgba(0,0,0,0.4);border-radius:5px;  border-left:1px solid #A3D900;border-right:1px solid #A3D900;border-bottom:1px solid #A3D900;font-weight:300;}  </style>  </head>  <body>    <div class='footer'>    <div class='header'><h1><div class='closeb' onclick=\\\"window.location.href='ads://close'\\\">close</div>SUGGESTED APPS</h1></div>    <div class='container'>  <ul>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  <li> \t \t<div class='offer_element'><img class='thumbnail' src='file:///android_res/drawable/offerwall.jpg'/></div> \t<div class='offer_text'><h4>TITLE1</h4></div> \t<div class='offer_action'><button onclick=\\\"window.location.href='ads://'\\\">TEXT1</button></div>  </li>  </ul>  </div> </div> </body>  </html>\", \"tracking\": \"\" } ] }}";
    /**
     * True from the moment requestAd accepts a call until deliverAd runs. While it is true,
     * further requestAd calls are only logged, so the callback gets no response for them.
     */
    Boolean                        downloading;
    private AdsWebRequest.ResponseCallback callback;

    /**
     * Starts idle so the first requestAd is accepted.
     */
    AdsTestRequest(AdsWebRequest.ResponseCallback callback) {
        downloading = false;
        this.callback = callback;
    }

    /**
     * Runs on the scheduler's thread rather than the caller's. It picks the JSON for the ad kind,
     * encodes it with SdkUtils.stringToBytes, then clears downloading and calls onSuccess while
     * holding the lock. For example, INTERSTITIAL yields the bytes of interstitialJson.
     */
    private void deliverAd(AdsManager.RequestType type) {

        byte[] json = null;
        // The switch has no default, so a kind outside these four would leave json null. requestAd
        // only ever passes one of the four.
        switch (type) {
            case BANNER:
                json = SdkUtils.stringToBytes(bannerJson);
                break;
            case INTERSTITIAL:
                json = SdkUtils.stringToBytes(interstitialJson);
                break;
            case OFFERWALL:
                json = SdkUtils.stringToBytes(offerwallJson);
                break;
            case SUGGESTED_APPS:
                json = SdkUtils.stringToBytes(suggestedAppsJson);
                break;
        }

        // The string literal "MAIN_LOCK" is an interned String instance, so this block shares one
        // monitor with AdsWebRequest's blocks that use the same literal. Because the flag is
        // cleared before onSuccess, the callback may start a new requestAd from inside itself and
        // have it accepted.
        synchronized ("MAIN_LOCK") {
            downloading = false;
            callback.onSuccess(json);
        }
    }

    /**
     * The reply arrives asynchronously through the callback, never as a return value.
     */
    public void requestAd(final AdEndpoints.Endpoint endpoint) {
        if (downloading) {
            Logger.error("WWW Already downloading.");
        } else {

            try {
                downloading = true;
                final AdsManager.RequestType type;
                // Endpoints are matched by reference against the AdEndpoints fields, not by URL.
                // Any endpoint that matches none of the first three is treated as suggested apps.
                if (endpoint == AdEndpoints.bannerEndpoint) {
                    type = AdsManager.RequestType.BANNER;
                } else if (endpoint == AdEndpoints.interstitialEndpoint) {
                    type = AdsManager.RequestType.INTERSTITIAL;
                } else if (endpoint == AdEndpoints.offerwallEndpoint) {
                    type = AdsManager.RequestType.OFFERWALL;
                } else {
                    type = AdsManager.RequestType.SUGGESTED_APPS;
                }

                // Delivery is deferred by a delay of 100 on the shared scheduler, so the response
                // reaches the callback on another thread, as AdsWebRequest's does.
                SdkUtils.scheduler.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        deliverAd(type);
                    }
                }, 100);
            } catch (Exception e) {
                Logger.error("AdsTestRequest: " + e.getMessage());
            }
        }
    }
}
