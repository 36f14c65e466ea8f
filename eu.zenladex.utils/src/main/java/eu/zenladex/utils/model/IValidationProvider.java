package eu.zenladex.utils.model;

import com.google.common.base.Preconditions;

import eu.zenladex.utils.JavaUtils;

/**
 * Interface to be implemented by model objects with custom 
 * methods to expose validation of specific attributes and 
 * relationships.
 * 
 * Also used to format validation errors in a standardized way.
 */

public interface IValidationProvider {
	
	/**
	 * Returns an iterable of one {@link ValidationStatus} for the validations
	 * with errors, warnings or information.
	 * 
	 * Returns an empty iterable when there is no errors or warnings.
	 */
	public Iterable<ValidationStatus> validate();
	

	/**
	 * POJO indicating a validation error, with three possible 
	 * levels: error, warning, or info as well as reference to
	 * the model object it refers to.
	 * 
	 * Immutable.
	 */
	public final static class ValidationStatus {
		/**
		 * Enumeration of the possible levels of criticality in 
		 * a {@link ValidationStatus} object
		 */
		public enum Level {
			INFO, WARNING, ERROR
		}
		
		private final Level level;
		private final IModelObject source;
		private final String message;

		public static ValidationStatus createInfo(IModelObject source, String message) {
			return new ValidationStatus(Level.INFO, source, message);
		}
		/**
		 * Returns null when the flag is false, so callers must filter nulls out before they return
		 * the statuses from validate.
		 */
		public static ValidationStatus createInfo(boolean info, IModelObject source, String message) {
			if (!info)
				return null;
			return createInfo(source, message);
		}
		
		public static ValidationStatus createWarning(IModelObject source, String message) {
			return new ValidationStatus(Level.WARNING, source, message);
		}
		/**
		 * Null when warning is false, as with createInfo.
		 */
		public static ValidationStatus createWarning(boolean warning, IModelObject source, String message) {
			if (!warning)
				return null;
			return createWarning(source, message);
		}
		
		public static ValidationStatus createError(IModelObject source, String message) {
			return new ValidationStatus(Level.ERROR, source, message);
		}
		/**
		 * Null when error is false, as with createInfo.
		 */
		public static ValidationStatus createError(boolean error, IModelObject source, String message) {
			if (!error)
				return null;
			return createError(source, message);
		}
		
		
		/**
		 * All three parts must be non-null, and a NullPointerException is thrown otherwise.
		 * Instances come only from the factories.
		 */
		private ValidationStatus(Level level, IModelObject source, String message) {
			this.level = Preconditions.checkNotNull(level);
			this.source = Preconditions.checkNotNull(source);
			this.message = Preconditions.checkNotNull(message);
		}
		
		public String getMessage() {
			return message;
		}
		
		public IModelObject getSource() {
			return source;
		}
		
		public Level getLevel() {
			return level;
		}
		
		public boolean isInfo() {
			if (level == Level.INFO)
				return true;
			return false;
		}
		
		public boolean isWarning() {
			if (level == Level.WARNING)
				return true;
			return false;
		}
		
		public boolean isError() {
			if (level == Level.ERROR)
				return true;
			return false;
		}
		
		@Override
		public String toString() {
			// The source is shown through its object ID rather than its toString.
			return level + " " + message + " (" + JavaUtils.getObjectID(source) + ")";
		}
	}


}
