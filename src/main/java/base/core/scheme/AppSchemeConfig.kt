package base.core.scheme

/** The scheme of the app's own links, `deep://app?pname=...`. */
object AppSchemeConfig {
    const val scheme = "deep"
}
