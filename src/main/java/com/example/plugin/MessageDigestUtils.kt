package com.example.plugin

import android.content.pm.Signature
import java.security.MessageDigest

object MessageDigestUtils {

  /** The SHA-256 of each signature's bytes as lowercase hex, in order. */
  fun hashSignatures(signatures: Array<Signature>?): List<String> =
    signatures.orEmpty().map { signature ->
      MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
        .joinToString("") { "%02x".format(it) }
    }
}
