/*
 * Holds one file URL; UploadFileResponse carries it as its data.
 */
package com.miritix.headline.userDetail.response

class FileData(val fileUrl: String)
