/*
 * Callback that receives a result as a boolean flag, an integer and an arbitrary object.
 */
package reader9;

public abstract interface ResultCallback
{
  public abstract void onResult(boolean paramBoolean, int paramInt, Object paramObject);
}
