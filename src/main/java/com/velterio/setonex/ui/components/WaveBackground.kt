/*
 * Paints two filled wave bands along the bottom of a full-size canvas; each point is a fraction of
 * width or height, so the shapes scale.
 */
package com.velterio.setonex.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import com.velterio.setonex.ui.theme.SetonexWaveDark
import com.velterio.setonex.ui.theme.SetonexWaveLight

@Composable
fun SetonexWaveBackground(modifier: Modifier = Modifier) {

    Canvas(modifier = modifier.fillMaxSize()) {

        val w = size.width
        val h = size.height

        // ===== Light Glow Wave =====
        val lightPath = Path().apply {
            // On a 1000 px tall canvas the light wave runs from y = 800 at the left to y = 860 at
            // the right.
            moveTo(0f, h * 0.8f)
            cubicTo(
                w * 0.22f, h * 0.74f,
                w * 0.3f, h * 0.9f,
                w * 0.52f, h * 0.84f
            )
            cubicTo(
                w * 0.75f, h * 0.78f,
                w * 0.85f, h * 0.92f,
                w, h * 0.86f
            )
            // Dropping to the bottom corners closes the shape under the curve, so the fill covers
            // everything below the wave.
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }

        drawPath(
            path = lightPath,
            color = SetonexWaveLight
        )

        // ===== Main Dark Wave =====
        val darkPath = Path().apply {
            moveTo(0f, h * 0.9f)
            cubicTo(
                w * 0.25f, h * 0.85f,
                w * 0.35f, h * 0.98f,
                w * 0.58f, h * 0.93f
            )
            cubicTo(
                w * 0.8f, h * 0.88f,
                w * 0.9f, h * 1.0f,
                w, h * 0.95f
            )
            lineTo(w, h)
            lineTo(0f, h)
            close()
        }

        // Drawn second and starting lower, at 0.9 of the height, so it covers the light band's
        // bottom.
        drawPath(
            path = darkPath,
            color = SetonexWaveDark
        )
    }
}
