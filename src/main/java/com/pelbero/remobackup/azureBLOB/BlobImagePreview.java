/*
 * Declares an empty class with no fields or methods.
 */
package com.pelbero.remobackup.azureBLOB;

public class BlobImagePreview {
}
