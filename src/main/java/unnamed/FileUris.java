package unnamed;

import androidx.core.content.FileProvider;

/**
 * The provider with authority "<package>.opened" that hands viewers content uris of the app's files.
 */
public final class FileUris extends FileProvider {
}
