package android.support.v4.d;

/**
 * The lock that guards h's array pools.
 */
class a
{
}
