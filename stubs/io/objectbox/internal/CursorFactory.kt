// Stand-in for ObjectBox's cursor factory: the stand-in store keeps objects, not native cursors, so
// a generated entity info only names its factory.
package io.objectbox.internal

interface CursorFactory<T>
