// Stand-in for the Google consent library's form: SkinActivity only declares a field of this type.
package com.google.ads.consent

class ConsentForm
