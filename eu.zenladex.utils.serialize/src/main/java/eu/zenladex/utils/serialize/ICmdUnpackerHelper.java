package eu.zenladex.utils.serialize;

/**
 * Marker interface for helpers passed along while unpacking serialized objects.
 */
public interface ICmdUnpackerHelper {
}
