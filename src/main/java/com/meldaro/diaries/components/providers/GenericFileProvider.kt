/*
 * Subclasses FileProvider without changes, giving a separate class name to register as a provider.
 */
package com.meldaro.diaries.components.providers

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
