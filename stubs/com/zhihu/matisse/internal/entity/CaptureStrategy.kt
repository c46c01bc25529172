// Stand-in for Matisse (com.zhihu.matisse.internal.entity), which no registry serves: where a camera
// shot goes. authority is the app's FileProvider; directory a folder under the app's external
// Pictures dir; isPublic makes the media scanner list the shot.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)
