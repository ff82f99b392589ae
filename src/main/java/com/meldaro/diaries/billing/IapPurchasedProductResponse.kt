package com.meldaro.diaries.billing

/**
 * One owned product's id and purchase token, as parsed by queryPurchases.
 */
data class IapPurchasedProductResponse(
        val productId: String,
        val token: String
) {
    override fun toString(): String {
        return "IapPurchasedProductResponse(productId=$productId, token=$token)"
    }
}
