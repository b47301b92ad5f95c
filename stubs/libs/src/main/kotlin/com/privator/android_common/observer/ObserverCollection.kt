// Stand-in for the maker's common library (not served): the marker type of observer collections.
package com.privator.android_common.observer

interface ObserverCollection<T>
