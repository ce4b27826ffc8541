package com.peldalix.cake.cooking.model

/**
 * The ads settings (assets/ads.json): the footer banner's unit id.
 */
class AdsModel {
    var google: GoogleAds? = null

    class GoogleAds {
        var idFooter: String? = null
    }
}
