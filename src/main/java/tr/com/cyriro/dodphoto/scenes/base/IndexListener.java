/*
 * Callback interface that reports a selected position as an int.
 */
package tr.com.cyriro.dodphoto.scenes.base;

public interface IndexListener
{
	void onIndexSelected(int index);
}
