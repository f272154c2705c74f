/*
 * Names of view properties that a card animation can act on.
 */
package rich.developerbox.richcash.support.constants;

public enum AnimationProperty {
    translationX,
    translationY,
    translationZ,
    rotationX,
    rotationY,
    rotationZ,
    scaleX,
    scaleY,
    scaleZ
}
