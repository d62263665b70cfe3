/*
 * Builds the WhatsApp linking screen as one scrollable column. The QR image, the spinner, the
 * error text and the navigation call all come from the view model's `uiState`. Three effects tie
 * the screen to the view model's lifetime in composition: one starts linking, one watches the
 * status, and one holds `PollingDisposable` for as long as the screen is shown. The QR payload
 * arrives as a data-URL string and is decoded into a bitmap by `decodeQrDataUrl`. Decoding is
 * cached per string, so recompositions that leave the payload unchanged reuse the same bitmap.
 */
package com.velterio.setonex.ui.whatsapp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velterio.setonex.ui.components.SetonexErrorText
import com.velterio.setonex.ui.theme.SetonexBorder
import com.velterio.setonex.ui.theme.SetonexNavy
import com.velterio.setonex.ui.theme.SetonexPrimary
import com.velterio.setonex.ui.theme.SetonexSurfaceVariant
import com.velterio.setonex.ui.theme.SetonexTextSecondary
import com.velterio.setonex.ui.theme.SetonexWhatsappGreen

/**
 * The QR-pairing screen for linking WhatsApp. On first appearance it starts linking
 * (or checks the status first) and renders the QR code once it arrives. When the
 * status becomes `connected`, [onConnected] is invoked.
 */
@Composable
fun WhatsappConnectScreen(
    onConnected: () -> Unit,
    // When true, starts a fresh linking session instead of checking the status first.
    forceReconnect: Boolean = false,
    modifier: Modifier = Modifier,
    viewModel: WhatsappViewModel = hiltViewModel(),
) {
    // Every new `uiState` emission recomposes the screen, so the QR box, the error text and the
    // status effect below always reflect the latest snapshot.
    val ui by viewModel.uiState.collectAsState()

    // Start linking (or re-check status) once when the screen first appears.
    LaunchedEffect(Unit) {
        // The key is `Unit`, so `forceReconnect` is read only at first composition; changing it
        // later does not start another session.
        if (forceReconnect) viewModel.startLinking(force = true)
        else viewModel.checkStatusThenStartIfNeeded()
    }

    // Keying on `status` restarts this effect only when the status value changes. `onConnected`
    // therefore runs once per change to "connected", including at first composition if the state
    // is already connected, and not again on unrelated recompositions.
    LaunchedEffect(ui.status) {
        if (ui.status == "connected") onConnected()
    }

    // Whatever result `PollingDisposable` returns serves as this effect's cleanup, which Compose
    // runs when the screen leaves composition. Because the key is `Unit`, it is created once per
    // visit rather than on each recomposition.
    DisposableEffect(Unit) {
        PollingDisposable(viewModel)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        Spacer(Modifier.height(16.dp))

        // Header
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // `weight(1f)` gives the text column whatever width is left after the 12dp spacer and
            // the 64dp illustration, so long copy wraps instead of pushing the illustration off
            // screen.
            Column(modifier = Modifier.weight(1f)) {
                Text("Connect WhatsApp", color = SetonexNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Link your WhatsApp account to automatically send follow-up messages after every call.",
                    color = SetonexTextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.width(12.dp))
            ConnectIllustration()
        }

        Spacer(Modifier.height(16.dp))
        Box(
            modifier = Modifier
                .background(SetonexSurfaceVariant, MaterialTheme.shapes.extraLarge)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text("Scan to link your device", color = SetonexPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
        }

        Spacer(Modifier.height(20.dp))
        Text("Scan This QR Code", color = SetonexNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            "Open WhatsApp on this phone, go to Linked Devices, and scan the code below.",
            color = SetonexTextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(Modifier.height(14.dp))
        // The box has a fixed 260dp height, so switching between QR, spinner and message text does
        // not shift the content below it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
                .border(2.dp, SetonexBorder, MaterialTheme.shapes.large)
                .background(Color.White, MaterialTheme.shapes.large),
            contentAlignment = Alignment.Center,
        ) {
            // Copying `qrData` into a local lets the null check below smart-cast it to a non-null
            // `String`.
            val qr = ui.qrData
            // Branch order matters: a QR payload wins over `isLoading`, so a code that is already
            // shown stays visible while a refresh is loading. A spinner appears only when there is
            // no QR at all.
            when {
                qr != null -> {
                    // `remember(qr)` reruns the base64 and bitmap decoding only when the payload
                    // string changes. A null result falls through to the "Couldn't render" text
                    // rather than crashing.
                    val bitmap = remember(qr) { decodeQrDataUrl(qr) }
                    if (bitmap != null) {
                        // The image is 220dp square with 8dp of padding inside that size, so the
                        // QR itself draws at 204dp (220 − 2×8).
                        Image(
                            bitmap = bitmap.asImageBitmap(),
                            contentDescription = "WhatsApp link QR code",
                            modifier = Modifier.size(220.dp).padding(8.dp),
                        )
                    } else {
                        Text("Couldn't render QR code", color = SetonexTextSecondary)
                    }
                }
                ui.isLoading -> CircularProgressIndicator()
                else -> Text("Waiting for QR code…", color = SetonexTextSecondary)
            }
        }

        if (ui.errorMessage != null) {
            Spacer(Modifier.height(12.dp))
            // The `!!` relies on the null check just above, made against the same `ui` snapshot
            // within this composition.
            SetonexErrorText(ui.errorMessage!!)
        }

        Spacer(Modifier.height(24.dp))
        Text("How to link your device", color = SetonexNavy, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(10.dp))
        val steps = listOf(
            "Open WhatsApp",
            "Tap on Menu ⋮",
            "Select Linked Devices",
            "Tap on Link a Device",
            "Point your camera at the QR code above",
            "Wait a few seconds — this screen updates automatically",
        )
        // `index + 1` numbers the steps from 1 in the circular badges.
        steps.forEachIndexed { index, step -> StepRow(index + 1, step) }

        Spacer(Modifier.height(20.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SetonexSurfaceVariant, MaterialTheme.shapes.medium)
                .padding(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // `contentDescription` is null because the lock is decorative; the text beside it
            // carries the meaning.
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(20.dp), tint = SetonexWhatsappGreen)
            Spacer(Modifier.width(10.dp))
            Column {
                Text("Your WhatsApp account remains secure.", color = SetonexNavy, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                Text(
                    "Setonex only connects through WhatsApp Linked Devices. Your chats and contacts are never stored.",
                    color = SetonexTextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        Spacer(Modifier.height(40.dp))
    }
}

@Composable
private fun StepRow(number: Int, text: String) {
    Row(modifier = Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(SetonexSurfaceVariant, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The number is centred inside a 26dp circle, so one- and two-digit step counts keep
            // the same badge size.
            Text(number.toString(), color = SetonexPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
        Spacer(Modifier.width(12.dp))
        Text(text, color = SetonexNavy, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun ConnectIllustration() {
    // The 56dp card sits centred in a 64dp box, leaving 4dp on each side. The 30dp badge is
    // aligned bottom-end, so it overlaps the card's lower-right corner.
    Box(modifier = Modifier.size(64.dp), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .background(Color.White, MaterialTheme.shapes.medium)
                .border(2.dp, SetonexBorder, MaterialTheme.shapes.medium),
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(30.dp)
                .background(SetonexWhatsappGreen, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Decorative icon, hence no content description.
            Icon(Icons.Filled.Call, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        }
    }
}

/**
 * Decodes a `data:image/png;base64,…` URL into a [Bitmap], or null if it isn't
 * valid base64 image data.
 */
private fun decodeQrDataUrl(dataUrl: String): Bitmap? {
    return try {
        // The part after "base64," is taken as the payload. If that marker is missing, the whole
        // string is treated as raw base64, so plain base64 without a data-URL header still
        // decodes.
        val base64 = dataUrl.substringAfter("base64,", missingDelimiterValue = dataUrl)
        // Malformed base64 makes `decode` throw `IllegalArgumentException`, which the catch below
        // turns into null.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        // `decodeByteArray` returns null without throwing when the bytes are valid base64 but not
        // a decodable image. That is the second way this function yields null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (_: Exception) {
        null
    }
}
