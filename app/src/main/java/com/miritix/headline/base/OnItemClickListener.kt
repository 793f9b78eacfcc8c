/*
 * Declares no members; T is the clicked item's type.
 */
package com.miritix.headline.base

interface OnItemClickListener<T>
