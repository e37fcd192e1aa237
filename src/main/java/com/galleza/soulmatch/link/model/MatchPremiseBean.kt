package com.galleza.soulmatch.link.model

/** The answer of a match premise check; its code alone says whether matching may start. */
class MatchPremiseBean
