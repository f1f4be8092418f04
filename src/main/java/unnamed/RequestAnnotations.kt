package unnamed

// The request layer's names for Retrofit's and Gson's annotations (community).
typealias HttpMethod = retrofit2.http.GET
typealias PostMethod = retrofit2.http.POST
typealias PathParam = retrofit2.http.Path
typealias BodyParam = retrofit2.http.Body
typealias Query = retrofit2.http.Query
typealias QueryParams = retrofit2.http.QueryMap
typealias PartParam = retrofit2.http.Part
typealias MultipartRequest = retrofit2.http.Multipart
typealias JsonField = com.google.gson.annotations.SerializedName
typealias ElementDeserializer<T> = com.google.gson.JsonDeserializer<T>
typealias JsonElement2 = com.google.gson.JsonElement
typealias DeserializationContext = com.google.gson.JsonDeserializationContext
