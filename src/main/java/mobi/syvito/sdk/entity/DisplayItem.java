package mobi.syvito.sdk.entity;

/**
 * Item for show, include content, snippet, title, description and img
 * 
 *
 */
public interface DisplayItem {
	/**
	 * Content of item 
	 */
	public CharSequence getShowContent();

	/**
	 * Snippet if has, else return null
	 */
	public CharSequence getShowSnippet();

	/**
	 * Img
	 */
	public CharSequence getShowImg();

	/**
	 * Title
	 */
	public CharSequence getShowTitle();

	/**
	 * Description
	 */
	public CharSequence getShowDescription();
	
	/**
	 * Unlike the other getters, this returns a float instead of text.
	 */
	public float getShowRating();
}
