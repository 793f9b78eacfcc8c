/*
 * Holds a single email string; VerifyEmailResponse carries it as data.
 */
package com.miritix.headline.userDetail.response

class VerifyEmailData(val email: String)
