/*
 * Empty subclass that passes on LazyFactory's static createLazy as it is.
 */
package reader42;

class LazyBase extends LazyFactory {
}
