package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.iapv2.IAPV2Adapter
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** IAP 모듈
 * 본 모듈은 P/G별 Market결제 서비스 및 Hive 결제 서비스 연동을 담당합니다.
 */
object IAP {
    /**
     * Tag is the simple class name, so every entry and exit log from this object is tagged "IAP".
     */
    val TAG = IAP::class.java.simpleName

    /** 클라이언트의 보유 잔액 정보를 서버에 요청합니다.
     * 하이브 플랫폼 결제 서비스를 사용할 경우, 게임에서 결제 유니트(Ingame Currency 등)에 따라 보유중인 잔액을 표기해야 하는 경우가 있습니다.
     * @param listener 잔액조회 응답을 받을 listener
     * @see IAPBalanceInfoListener
     */
    fun getBalanceInfo(listener: IAPBalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        val adapter = IAPV2Adapter.getInstance()
        // With no adapter the call only logs a warning and returns, and the listener is never
        // invoked, so a caller waiting on the callback gets no result at all.
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.getBalanceInfo(listener)
        }

        LoggerImpl.apiCalledLog(TAG, "")
    }

    /** 현재 연동된 P/G 정보를 정의한 Enum입니다.
     */
    enum class IAPType(val value: Int) {
        /**
         * Values start at 1, so the 0 that selectedMarket returns with no adapter matches no
         * IAPType.
         */
        APPLE_APPSTORE(1),
        GOOGLE_PLAYSTORE(2),
        HIVE_LEBI(3);

        /**
         * Returns the numeric value as text, not the enum name: GOOGLE_PLAYSTORE gives "2".
         */
        fun getStringValue(): String {
            return value.toString()
        }
    }

    /** 현재 연동된 P/G의 정보를 반환하는 API입니다.
     * @return 연동된 P/G 식별 값(IAPType)
     * @see IAPType
     */
    val selectedMarket: Int
        get() {
            // Yields 0 when no adapter is present; callers should treat 0 as "no market" rather
            // than look it up in IAPType.
            val adapter = IAPV2Adapter.getInstance() ?: return 0
            return adapter.getSelectedMarket()
        }

    /** 서버에 해당 locationCode에 해당하는 상품정보를 요청합니다.
     * 각 샵(또는 상점)마다 입장코드(locationCode)가 부여되며 해당 입장코드(class IAPShop의 멤버 locationCode)를 서버에 전달해 서버에서 가공된 상품정보를 획득합니다.
     * @param locationCode 서버에 해당 locationCode에 해당하는 상품정보를 요청하기 위한 code 정보입이다.
     * @param listener 응답을 받을 listener
     * @see IAPShopInfoListener
     */
    fun getShopInfo(locationCode: String, listener: IAPShopInfoListener) {
        LoggerImpl.apiCalledLog(
            TAG, String.format(
                "locationCode = %s, listener = %s", locationCode, listener
            )
        )

        val adapter = IAPV2Adapter.getInstance()
        // As in getBalanceInfo, a missing adapter means onIAPShopInfo is never called.
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.getShopInfo(locationCode, listener)
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** 해당 API를 호출하면 우선 IAP 모듈이 내부적으로 초기화가 필요한 부분에 대한 초기화 처리가 시작됩니다.
     * 콜러블 리스너를 통해 결과를 전달받습니다.
     * @param listener 초기화 결과와 사용 가능한 마켓 목록(IAPType)을 받을 리스너
     * @see IAPMarketInfoListener
     */
    fun initialize(listener: IAPMarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        val adapter = IAPV2Adapter.getInstance()
        // A missing adapter means onIAPMarketInfo never fires, so the caller gets no market list
        // and no error result.
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.initialize(listener)
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** 게임에서 제공 가능한 마켓 선택 창을 출력하여 사용자가 직접 native(하이브 플랫폼이 아닌 해당 단말 운영체제에 종속되는 마켓) 또는 hive(하이브 플랫폼) 어떤 결제방식을 사용할지 선택하게 합니다.
     * @param listener 응답을 받을 콜백 함수
     * @see IAPMarketInfoListener
     */
    fun showMarketSelection(listener: IAPMarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        val adapter = IAPV2Adapter.getInstance()
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.showMarketSelection(listener)
        }

        LoggerImpl.apiCalledLog(TAG, "")
    }

    /** 구매를 시작하기 위한 API입니다.
     * Market에 맞춰 구매 프로세스를 시작하며 각각 Market의 결제 모듈이나 인증 절차, 또는 프로세스가 시작됩니다.
     * 구매 성공 후 Market에서 제공된 영수증과 부가정보가 같이 서버로 전달됩니다.
     * 일부 Market은 결제 처리 시간이 소요될 수 있으므로 아직 구매처리가 완료되지 않았고 게임에 처리 ‘결과를 반환하지 않을 수 있습니다.
     * (= 후속 프로세스처리는 서버에서 확인처리 후 별도 조치)
     * @param gamePid 클라이언트가 요청한 게임서버 쪽 상품ID
     * @param additionalInfo 상품식별 정보(게임서버 쪽에서 서버ID, 플레이어ID 등을 이미 알고 있으므로 추가적으로 필요한 정보 목록)
     * @param listener 응답을 받을 listener
     * @see IAPPurchaseReceiptListener
     */
    fun purchase(
        gamePid: String,
        additionalInfo: String?,
        listener: IAPPurchaseReceiptListener
    ) {
        // A null additionalInfo is logged as an empty string, but it is still passed on to the
        // adapter as null.
        LoggerImpl.apiCalledLog(
            TAG, String.format(
                "pid = %s, additionalInfo = %s, listener = %s", gamePid, additionalInfo ?: "", listener
            )
        )

        val adapter = IAPV2Adapter.getInstance()
        // Without an adapter no purchase starts and onIAPPurchaseReceipt is never called.
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.purchase(gamePid, additionalInfo, listener)
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /** 구매 복원을 시작하기 위한 API입니다.
     * @param listener 응답을 받을 listener
     * @see IAPRestoreReceiptListener
     */
    fun restoreReceipt(listener: IAPRestoreReceiptListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        val adapter = IAPV2Adapter.getInstance()
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.restoreReceipt(listener)
        }

        LoggerImpl.apiCalledLog(TAG, "")
    }

    /**
     * Shares the balance listener type with getBalanceInfo, so the result arrives through
     * onIAPBalance.
     */
    fun showCharge(listener: IAPBalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        val adapter = IAPV2Adapter.getInstance()
        if (adapter == null) {
            LoggerImpl.w("[IAP] IAPV2Adapter has not plugin adapter.")
        } else {
            adapter.showCharge(listener)
        }

        LoggerImpl.apiCalledLog(TAG, "")
    }

/*
    ===== Listener Interfaces
 */

    /** Initialize IAP
     *
     * IAP 모듈을 초기화하는 API 호출 응답에 대한 결과를 받을 콜백 리스너나 콜러블 람다로 전달해야 합니다.
     * 응답할 Result API 의 코드 정보에 특정 에러코드가 있으면 그에 따른 처리를 수행하고, 아닌 경우 정상처리를 진행하면 됩니다.
     */
    interface IAPMarketInfoListener {
        /** IAP Market 정보 및 선택된 Market 정보를 받을 콜백입니다.
         */
        fun onIAPMarketInfo(result: ResultAPI, iapTypeList: ArrayList<IAPType>)
    }

    /**
     * Get IAP Shop Information
     *
     * 상품정보를 요청하는 API 호출 응답에 대한 결과를 받을 콜백 리스너나 콜러블 람다로 전달해야 합니다.
     * 응답할 Result API 의 코드 정보에 특정 에러코드가 있으면 그에 따른 처리를 수행하고, 아닌 경우 정상처리를 진행하면 됩니다.
     */
    interface IAPShopInfoListener {
        /** 서버에 해당 locationCode에 해당하는 정보를 요청에 대한 서버 응답 정보를 받을 콜백입니다.
         */
        fun onIAPShopInfo(
            result: ResultAPI,
            iapShop: IAPShop?,
            balance: Int
        )
    }

    /** IAP 구매요청을 받을 콜백의 Listener 인터페이스 (Callback Function)
     *
     * 구매요청 API 호출 응답에 대한 결과를 받을 콜백 리스너나 콜러블 람다로 전달해야 합니다.
     * 응답할 Result API 의 코드 정보에 특정 에러코드가 있으면 그에 따른 처리를 수행하고, 아닌 경우 정상처리를 진행하면 됩니다.
     */
    interface IAPPurchaseReceiptListener {
        /** IAP 구매요청 수행 동작을 받을 콜백입니다.
         * 클라이언트가 결제를 요청했던 Market을 적용 후 선택된 Market에 맞춰 구매 프로세스를 시작하며
         * 각각 Market의 결제 모듈이나 인증 절차가 시작됩니다.
         *   -> 구매 성공 후 Market에서 제공된 영수증과 부가정보가 같이 서버로 전달됩니다.
         * 일부 Market은 결제 처리 시간이 소요될 수 있으므로 아직 구매처리가 완료되지 않았고 게임에 처리된 ‘결과를 반환하지 않을 수 있습니다.(= 후속 프로세스처리는 서버에서 확인처리 후 별도 조치)
         */
        fun onIAPPurchaseReceipt(
            result: ResultAPI,
            iapReceipt: IAPReceipt?
        )
    }

    /** IAP 구매복원요청을 받을 콜백 인터페이스.
     * 구매복원요청 API 호출 응답에 대한 결과를 받을 콜백 리스너나 콜러블 람다로 전달해야 합니다.
     */
    interface IAPRestoreReceiptListener {
        /** IAP 구매복원 요청 수행 동작을 받을 콜백입니다.
         * 복원된 구매내용(IAPReceipt 리스트)을 반환합니다.
         */
        fun onIAPRestoreReceipt(
            result: ResultAPI,
            receiptList: ArrayList<IAPReceipt>
        )
    }

    /** IAP 잔액조회 요청을 받을 콜백 인터페이스.
     * 잔액조회 API 호출 응답에 대한 결과를 받을 콜백 리스너나 콜러블 람다로 전달해야 합니다.
     */
    interface IAPBalanceInfoListener {
        /** IAP Hive 잔액조회 요청 수행 동작을 받을 콜백입니다.
         * 클라이언트가 하이브 플랫폼(서버)에 잔액조회를 요청한 보유중인 Ingame Currency 등의 결제 유닛에 따른 잔액이 반환됩니다.
         */
        fun onIAPBalance(result: ResultAPI, balance: Int)
    }

    /**
     * Shop Datatype
     * 상점정보 (DataType)
     *
     * 서버에서 반환된 locationCode에 해당하는 상품정보의 응답형태
     * 각 매장의 위치정보, 아이콘, 해당 매장에 등록된 상품리스트를 제공합니다.
     *
     */
    class IAPShop : DataModel {
        /** Original KV data
         */
        var originalJson: String? = null

        /** 매장 ID
         */
        var locationCode: String? = null

        /** 상점에 대한 등록 ID
         */
        var shopId: Int = 0

        /** 상점 타입
         */
        var shopType: String? = null

        /** 상점 Badge 이미지 사용 여부
         */
        var badgeExist: Boolean = false

        /** 상짐 Badge 이미지 경로값
         */
        var badgeImageUrl: String? = null

        /** 개별 게임에서 제공되는 상품 목록 조회
         */
        var productList: List<IAPProduct>? = null

        constructor() : super() {}

        constructor(
            locationCode: String?,
            shopId: Int,
            shopType: String?,
            badgeExist: Boolean,
            badgeImageUrl: String?,
            originalJson: String?,
            productList: List<IAPProduct>?
        ) : this() {
            this.locationCode = locationCode
            this.shopId = shopId
            this.shopType = shopType
            this.badgeExist = badgeExist
            this.badgeImageUrl = badgeImageUrl
            this.originalJson = originalJson
            this.productList = productList
        }

        @Throws(JSONException::class)
        constructor(jsonShopInfo: String?) : this() {
            // Blank input such as "   " is rejected the same way as null, before any parsing.
            if (jsonShopInfo == null || jsonShopInfo.isBlank()) {
                throw JSONException("jsonShopInfo is null")
            }

            // Set before parsing, but if JSONObject throws, the constructor fails and no instance
            // is returned.
            originalJson = jsonShopInfo
            val jsonObject = JSONObject(jsonShopInfo)

            // optString yields "" for a missing key, so after this constructor the string fields
            // are empty rather than null, and a missing shop_id gives 0.
            locationCode = jsonObject.optString("location_code")
            shopId = jsonObject.optInt("shop_id")
            shopType = jsonObject.optString("type")
            // Badge is read as an integer flag: any non-zero value means true, and a missing key
            // reads as 0, which means false.
            badgeExist = jsonObject.optInt("badge") != 0
            badgeImageUrl = jsonObject.optString("badge_img_url")

            // A missing or non-array product_list makes createProductList throw, so the whole shop
            // fails to parse. An empty array gives an empty list.
            productList = createProductList(jsonObject.optJSONArray("product_list"))
        }

        @Throws(JSONException::class)
        fun createProductList(jsonArray: JSONArray?): List<IAPProduct> {
            // Null is treated as malformed input rather than as an empty list.
            if (jsonArray == null) {
                throw JSONException("Invalid shop product list")
            }

            val newProductList: MutableList<IAPProduct> =
                ArrayList(jsonArray.length())

            val arrayLength = jsonArray.length()

            for (i in 0 until arrayLength) {
                // getJSONObject throws if an element is not an object. Each element is turned back
                // into a string and parsed again by IAPProduct, so one bad product fails the whole
                // list.
                newProductList.add(
                    IAPProduct(jsonArray.getJSONObject(i).toString())
                )
            }
            return newProductList
        }

        override fun toString(): String {
            val stringBuilder = StringBuilder()
            stringBuilder.append("[IAPShop]")
            stringBuilder.append("\n    locationCode: $locationCode")
            stringBuilder.append("\n    shopId: $shopId")
            stringBuilder.append("\n    shopType: $shopType")
            stringBuilder.append("\n    badgeExist: $badgeExist")
            stringBuilder.append("\n    badgeImageUrl: ${badgeImageUrl}")

            stringBuilder.append("\n    productList: ")

            if (null != productList) {
                // The cast is needed because a mutable property cannot be smart-cast after the
                // null check.
                for (product in productList as List<IAPProduct>) {
                    stringBuilder.append("\n$product")
                }
            }

            stringBuilder.append("\n")

            return stringBuilder.toString()
        }
    }

    /**
     * Product Datatype
     * 개별 상품정보 (DataType)
     *
     * 서버에 등록한 개별 상품정보의 응답형태
     *
     * @throws JSONException Thrown to indicate that a problem occurred with JSON syntax
     * @param jsonProductInfo 상품 정보 JObject
     * @see DataModel
     */
    class IAPProduct
    /**
     * Throws JSONException for null or blank input and for text that is not a JSON object.
     */
    @Throws(JSONException::class) constructor(jsonProductInfo: String?) : DataModel() {
        /** Original KV data
         */
        var originalJson: String? = null

        /** 게임에서 부여한 상품ID
         */
        var gamePid: String

        /** Market에 설정된 상품ID
         */
        var marketPid: String

        /** 통화(ISO 4217)
         */
        var currency: String

        /** 상품판매 가격 (해당 통화 단위로 수치)
         */
        var price: Double

        /** 표시용 상품 판매 가격 (화면 표시용 editing 정보 + currency)
         */
        var displayPrice: String

        // Every non-null property must be assigned here, because there is no other constructor to
        // give them values.
        init {
            if (jsonProductInfo == null || jsonProductInfo.isBlank()) {
                throw JSONException("jsonProductInfo is null")
            }

            originalJson = jsonProductInfo

            val jsonObject = JSONObject(originalJson)

            // The key "pid" maps to gamePid. Missing string keys become "", never null.
            gamePid = jsonObject.optString("pid")
            marketPid = jsonObject.optString("market_pid")
            currency = jsonObject.optString("currency")
            // A missing or non-numeric price becomes 0.0, so a price of 0.0 does not prove the
            // product is free.
            price = jsonObject.optDouble("price", 0.0)
            displayPrice = jsonObject.optString("display_price")
        }

        override fun toString(): String {
            val stringBuilder = StringBuilder()
            stringBuilder.append("[IAPProduct]")
            stringBuilder.append("\n    gamePid: $gamePid")
            stringBuilder.append("\n    marketPid: $marketPid")
            stringBuilder.append("\n    currency: $currency")
            stringBuilder.append("\n    price: $price")
            stringBuilder.append("\n    displayPrice: $displayPrice")
            stringBuilder.append("\n")
            return stringBuilder.toString()
        }
    }

    /**
     * Receipt DataType
     * 영수증
     *
     * Hive 플랫폼 내부에서 관리 시 받게되는 영수증정보
     * -> 서버에 등록한 개별 상품+영수증정보의 응답형태
     * Hive 플랫폼 서버에서 각 Market 결제영수증ID를 관리목적으로 docking된 상품ID(=Game상품ID)와 함께
     * 정형화하여 내려주게 되는 데이터 타입
     *
     * @see DataModel
     */
    class IAPReceipt : DataModel {
        /** 해당 영수증에 연결된 개별 상품정보
         */
        var product: IAPProduct? = null

        /** Market으로 마켓 정산을 위한 결제ID
         */
        var iapTransactionId: String? = null

        /** 클라이언트가 추가 기입한 부가정보
         */
        var additionalInfo: String? = null

        /**
         * Leaves product, iapTransactionId and additionalInfo null. Callers filling a receipt
         * field by field must handle partly empty receipts.
         */
        constructor() : super() {}

        constructor(
            product: IAPProduct?,
            iapTransactionId: String?,
            additionalInfo: String?
        ) : this() {
            this.product = product
            this.iapTransactionId = iapTransactionId
            this.additionalInfo = additionalInfo
        }

        override fun toString(): String {
            val stringBuilder = StringBuilder()
            stringBuilder.append("[IAPReceipt]")
            stringBuilder.append("\n    product: $product")
            stringBuilder.append("\n    iapTransactionId: $iapTransactionId")
            stringBuilder.append("\n    additionalInfo: $additionalInfo")
            stringBuilder.append("\n")
            return stringBuilder.toString()
        }
    }
}
