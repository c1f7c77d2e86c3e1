package common.regex.helper

object PhoneUtil {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    fun isPhoneNumber(phone: String) = MOBILE.matches(phone)
}
