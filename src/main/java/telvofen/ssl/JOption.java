package telvofen.ssl;

/**
 *  This holds order options
 */
public class JOption {
	/**
	 * The limits are instance initializers, so they are already 253 when the constructors call the
	 * setters. Each setter passes its value and limit to JUtil.boundString.
	 */
	protected String option;
	protected int optionMax = 253;
	protected String choice;
	protected int choiceMax = 253;


	/**
	 *  Initializes option and choice
	 */
	public JOption() {
		this.setOption("");
		this.setChoice("");
	}


	/**
	 *  Sets option and choice around bounds checking
	 */
	public JOption(String option, String choice) {
		this.setOption(option);
		this.setChoice(choice);
	}


	/**
	 *  Gets option
	 */
	public String getOption() {
		return this.option;
	}


	/**
	 *  Gets choice
	 */
	public String getChoice() {
		return this.choice;
	}


	/**
	 *  Sets option around bounds checking
	 */
	public void setOption(String value) {
		this.option = JUtil.boundString(value, this.optionMax);
	}


	/**
	 *  Sets choice around bounds checking
	 */
	public void setChoice(String value) {
		this.choice = JUtil.boundString(value, this.choiceMax);
	}
}
