package i.h.a

/** The same ImmersionBar class, imported under its second shrunk name. */
typealias g_2 = g
