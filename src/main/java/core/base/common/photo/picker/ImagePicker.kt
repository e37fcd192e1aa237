package core.base.common.photo.picker

/** The photo picker under the name the family screens use. */
typealias ImagePicker = app.infra.base.media.selector.PhotoSelector
