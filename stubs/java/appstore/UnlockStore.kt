// Stand-in for the outside app store's unlock purchase (not rebuilt: no billing service here).
// It answers unpaid; only a test's own call sets it.
package appstore

object UnlockStore {
    private var purchased = false

    fun isPurchased() = purchased

    fun setPurchasedForTest(purchased: Boolean) {
        this.purchased = purchased
    }
}
