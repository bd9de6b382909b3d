package com.eldevan.starsprout.ui.games

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Animated layered fashion doll, which bobs and sways while its
// colours come from the doll option lists.
@Composable
private fun LayeredFashionDoll(
    headIndex: Int,
    lipIndex: Int,
    browIndex: Int,
    hairIndex: Int,
    necklaceIndex: Int,
    outfitIndex: Int,
    shoeIndex: Int,
    turn: Int,
    pose: Int,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "doll-motion")
    // Offset in pixels, reversing every 1450 ms, so one full bob takes 2900 ms.
    val bob by transition.animateFloat(
        initialValue = -3f,
        targetValue = 5f,
        animationSpec = infiniteRepeatable(tween(1450), RepeatMode.Reverse),
        label = "doll-bob"
    )
    // Also used as a fraction of w for the waving hand's height, not only as a tilt.
    val wave by transition.animateFloat(
        initialValue = -0.05f,
        targetValue = 0.10f,
        animationSpec = infiniteRepeatable(tween(1050), RepeatMode.Reverse),
        label = "doll-wave"
    )
    // Every index must lie inside its option list, or the lookup throws IndexOutOfBoundsException.
    val skin = dollHeads[headIndex].color
    val hair = dollHair[hairIndex].color
    val outfit = dollOutfits[outfitIndex].color
    val shoes = dollShoes[shoeIndex].color
    val lips = dollLips[lipIndex].color
    val brows = dollBrows[browIndex].color
    Canvas(
        modifier = modifier.graphicsLayer {
            translationY = bob
            rotationY = turn * 9f
            // Only pose 2 sways, tilting by wave * 8 degrees, about -0.4 to 0.8 degrees.
            rotationZ = if (pose == 2) wave * 8f else 0f
            // Scaling by density keeps the rotationY perspective of the turn the same across
            // screen densities.
            cameraDistance = 18f * density
        }
    ) {
        // Sizes scale from the shorter side; for 200 x 300, w = 200, top = 30 and the head radius
        // is 56.
        val w = size.minDimension
        val cx = size.width / 2f
        val top = size.height * 0.10f
        val head = w * 0.28f
        // A turn of 1 narrows the torso to a side view, and the face is skipped further down.
        val body = if (turn == 1) w * 0.16f else w * 0.27f
        val stride = w * 0.05f
        fun stroke(width: Float = w * 0.032f) = Stroke(width, cap = StrokeCap.Round)
        fun arm(x: Float, side: Int) {
            val shoulder = Offset(x, top + w * 0.48f)
            val elbow = if (pose == 4) {
                Offset(cx + side * w * (if (turn == 1) 0.15f else 0.23f), top + w * 0.50f)
            } else {
                Offset(cx + side * w * (if (turn == 1) 0.11f else 0.20f), top + w * 0.56f)
            }
            val hand = when (pose) {
                // The hand sits at 0.32w plus wave, above the shoulder at 0.48w, so it moves as
                // the arm waves.
                2 -> Offset(cx + side * w * 0.25f, top + w * (0.32f + wave))
                3 -> Offset(cx + side * w * 0.20f, top + w * 0.53f)
                else -> Offset(cx + side * w * (if (turn == 1) 0.17f else 0.30f), top + w * 0.64f)
            }
            drawLine(skin, shoulder, elbow, strokeWidth = w * 0.04f, cap = StrokeCap.Round)
            drawLine(skin, elbow, hand, strokeWidth = w * 0.04f, cap = StrokeCap.Round)
        }
        fun leg(x: Float) {
            // zipWithNext yields two segments, thigh and shin, meeting at 0.84w.
            listOf(top + w * 0.66f, top + w * 0.84f, top + w * 1.02f).zipWithNext().forEach { (a, b) ->
                drawLine(skin, Offset(x, a), Offset(x, b), strokeWidth = w * 0.042f, cap = StrokeCap.Round)
            }
        }

        if (necklaceIndex != 3) {
            drawLine(Color(0xFFFFD54F), Offset(cx - w * 0.11f, top + w * 0.43f), Offset(cx, top + w * 0.50f), strokeWidth = 3f, cap = StrokeCap.Round)
            drawLine(Color(0xFFFFD54F), Offset(cx + w * 0.11f, top + w * 0.43f), Offset(cx, top + w * 0.50f), strokeWidth = 3f, cap = StrokeCap.Round)
            drawCircle(Color(0xFFFFD54F), radius = w * 0.026f, center = Offset(cx, top + w * 0.52f))
        }
        // Back hair is drawn before the head so the face circle covers its middle.
        when (hairIndex) {
            0 -> drawCircle(hair, head * 0.78f, Offset(cx, top))
            1 -> {
                drawArc(hair, 190f, 160f, false, topLeft = Offset(cx - w * 0.34f, top - w * 0.25f), size = Size(w * 0.68f, w * 0.48f))
                drawLine(hair, Offset(cx - w * 0.20f, top), Offset(cx - w * 0.18f, top + w * 0.54f), strokeWidth = w * 0.06f, cap = StrokeCap.Round)
                drawLine(hair, Offset(cx + w * 0.20f, top), Offset(cx + w * 0.18f, top + w * 0.54f), strokeWidth = w * 0.06f, cap = StrokeCap.Round)
            }
            3 -> repeat(9) { index ->
                val angle = (index / 9f) * PI.toFloat() * 2f
                val center = Offset(cx + cos(angle) * w * 0.30f, top + sin(angle) * w * 0.23f)
                drawCircle(hair, w * 0.18f, center)
            }
            else -> drawArc(hair, 185f, 170f, false, topLeft = Offset(cx - w * 0.34f, top - w * 0.25f), size = Size(w * 0.68f, w * 0.48f))
        }
        drawCircle(skin, head, Offset(cx, top))
        arm(cx - body, -1)
        arm(cx + body, 1)
        drawRoundRect(outfit, Offset(cx - body, top + w * 0.27f), Size(body * 2f, w * 0.42f), CornerRadius(w * 0.24f, w * 0.24f))
        when (outfitIndex) {
            0 -> {
                val skirt = Path().apply {
                    moveTo(cx - body * 1.25f, top + w * 0.65f)
                    lineTo(cx + body * 1.25f, top + w * 0.65f)
                    lineTo(cx + body * 1.55f, top + w * 0.86f)
                    lineTo(cx - body * 1.55f, top + w * 0.86f)
                    close()
                }
                drawPath(skirt, outfit)
            }
            1 -> {
                drawCircle(outfit, w * 0.18f, Offset(cx - w * 0.18f, top + w * 0.70f))
                drawCircle(outfit, w * 0.18f, Offset(cx + w * 0.18f, top + w * 0.70f))
                drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx - w * 0.055f, top + w * 0.35f))
                drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx + w * 0.055f, top + w * 0.35f))
            }
            2 -> {
                drawRect(dollOutfits[1].color, Offset(cx - body * 0.45f, top + w * 0.27f), Size(body * 0.9f, w * 0.42f))
                repeat(3) { drawCircle(Color.White, w * 0.032f, Offset(cx, top + w * (0.32f + it * 0.11f))) }
            }
            else -> drawRect(Color(0xFF4DD0E1), Offset(cx - body * 1.35f, top + w * 0.27f), Size(body * 2.7f, w * 0.09f))
        }
        val sleeveY = top + w * 0.52f
        val sleeveColor = if (outfitIndex == 1) dollOutfits[3].color else outfit
        drawRoundRect(sleeveColor, Offset(cx - body - w * 0.04f, sleeveY - w * 0.08f), Size(w * 0.08f, w * 0.16f), CornerRadius(w * 0.04f, w * 0.04f))
        drawRoundRect(sleeveColor, Offset(cx + body - w * 0.04f, sleeveY - w * 0.08f), Size(w * 0.08f, w * 0.16f), CornerRadius(w * 0.04f, w * 0.04f))
        // The arms are drawn again after the sleeves so they show on top of them.
        arm(cx - body, -1)
        arm(cx + body, 1)
        listOf(cx - stride, cx + stride).forEach { leg(it) }
        // Shoes start at 1.00w, so they overlap the leg ends at 1.02w.
        listOf(cx - stride, cx + stride).forEach { drawOval(shoes, Offset(it - w * 0.07f, top + w * 1.00f), Size(w * 0.14f, w * 0.07f)) }
        // The fringe comes after the head so it overlaps the top of the face.
        drawArc(hair, 182f, 176f, false, topLeft = Offset(cx - w * 0.32f, top - w * 0.48f), size = Size(w * 0.64f, w * 0.50f))
        if (turn != 1) {
            drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx - w * 0.075f, top))
            drawCircle(Color(0xFF111111), w * 0.025f, Offset(cx + w * 0.075f, top))
            drawArc(brows, 0f, 180f, false, topLeft = Offset(cx - w * 0.095f, top - w * 0.075f), size = Size(w * 0.19f, w * 0.08f), style = stroke(3f))
            drawArc(lips, 0f, 180f, false, topLeft = Offset(cx - w * 0.045f, top + w * 0.055f), size = Size(w * 0.09f, w * 0.06f), style = stroke(3f))
        }
    }
}
