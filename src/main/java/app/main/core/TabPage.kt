package app.main.core

/** A home page that is told when its tab is chosen, and refreshed on a second tap of the chosen tab. */
interface TabPage {
    fun refreshPage()

    fun onTabSelected()
}
