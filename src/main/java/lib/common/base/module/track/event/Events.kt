package lib.common.base.module.track.event

/** Kind of event: the user leaves the account (logs out). */
class LogoutEvent

/** Kind of event: a click on a button. */
class ClickEvent
