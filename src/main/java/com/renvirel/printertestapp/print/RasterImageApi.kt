package com.renvirel.printertestapp.print

/** 光栅位图 API 测试模式。 */
enum class RasterImageApi { FROM_FILE, FROM_DATA, FROM_PIXELS, ALL }
