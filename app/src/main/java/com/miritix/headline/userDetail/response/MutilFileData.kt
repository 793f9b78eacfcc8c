/*
 * Holds a list of file URLs; UploadMutilFileResponse carries it as data.
 */
package com.miritix.headline.userDetail.response

class MutilFileData(val fileUrls: List<String>)
