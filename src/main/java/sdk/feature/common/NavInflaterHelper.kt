package sdk.feature.common

import android.os.Bundle
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.FragmentNavigator
import com.galleza.common.util.GlobalContext
import com.galleza.deep.R

/** Builds the profile's navigation graph in code. */
object NavInflaterHelper {

    /** The profile graph opened at the profile editor, as the `userprofile` link wants it. */
    fun createGraph(): NavGraph {
        val provider = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            addNavigator(FragmentDestinations())
        }
        return NavInflater(GlobalContext.getAppContext(), provider).inflate(R.xml.nav_user_info).apply {
            startDestination = R.id.userInfoEditText
        }
    }

    /**
     * Makes the graph's fragment destinations. It only reads the graph: the NavController the graph is set on
     * navigates with its own fragment navigator, which it finds by the same name.
     */
    @Navigator.Name("fragment")
    private class FragmentDestinations : Navigator<FragmentNavigator.Destination>() {
        override fun createDestination() = FragmentNavigator.Destination(this)

        override fun navigate(destination: FragmentNavigator.Destination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?): NavDestination? = null

        override fun popBackStack() = false
    }
}
