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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke

// Draws the layered fashion doll's body, head, hair, face and necklace onto a canvas.
@Composable
private fun LayeredFashionDoll(
    headIndex: Int,
    hairIndex: Int,
    outfitIndex: Int,
    browIndex: Int,
    necklaceIndex: Int,
    pose: Int,
    turn: Int,
    hair: Color,
    skin: Color,
    shoe: Color,
    dress: Color,
    brow: Color,
    lip: Color,
    modifier: Modifier = Modifier
) {
    val transition = rememberInfiniteTransition(label = "fashionDoll")
    // wave runs from 0 to 0.06 and back every 720 ms. Only the pose 1 right hand reads it, so that
    // hand bobs between 0.34h and 0.40h.
    val wave by transition.animateFloat(0f, 0.06f, infiniteRepeatable(tween(720), RepeatMode.Reverse), label = "wave")

    // Shapes paint in call order, so every later call covers the earlier ones. Back hair therefore
    // goes before the head, and the fringe goes after the face.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val cx = 0.5f * w
        // Head width grows by 0.008w per headIndex. For example, headIndex 2 gives 0.316w and
        // headIndex 0 gives 0.3w. A negative index narrows the head.
        val headW = w * (headIndex * 0.008f + 0.3f)
        // Only headIndex 1 gets the taller head. Every other index uses 0.235h.
        val headH = h * (if (headIndex == 1) 0.255f else 0.235f)
        val headTop = h * 0.135f
        val headLeft = cx - headW / 2f

        // Ground shadow
        drawOval(Color.Black.copy(alpha = 0.2f), Offset(0.28f * w, 0.9f * h), Size(0.44f * w, h * 0.055f))

        // Back hair, shaped per hair style
        when (hairIndex) {
            // Styles 0 and 4 share the long back panel. Any hairIndex outside 0..4, including a
            // negative one, falls to the last branch.
            0, 4 -> drawRoundRect(
                hair,
                Offset(headLeft - w * 0.055f, headTop - h * 0.025f),
                Size(headW + w * 0.11f, h * 0.47f),
                CornerRadius(w * 0.12f, w * 0.12f)
            )
            1 -> drawOval(hair, Offset(headLeft - w * 0.035f, headTop - h * 0.04f), Size(headW + w * 0.07f, headH + h * 0.2f))
            2 -> {
                drawCircle(hair, w * 0.075f, Offset(headLeft + w * 0.025f, headTop))
                drawCircle(hair, w * 0.075f, Offset(headLeft + headW - w * 0.025f, headTop))
                drawOval(hair, Offset(headLeft - 0.02f * w, headTop - h * 0.025f), Size(headW + w * 0.04f, headH + h * 0.04f))
            }
            3 -> drawOval(hair, Offset(headLeft - w * 0.035f, headTop - h * 0.02f), Size(headW + w * 0.07f, headH + h * 0.1f))
            else -> {
                drawOval(hair, Offset(headLeft - w * 0.03f, headTop - h * 0.035f), Size(headW + 0.06f * w, headH + h * 0.08f))
                // This extra oval starts 0.3 headW right of centre, so the tail hangs on the right
                // side only.
                drawOval(hair, Offset(cx + headW * 0.3f, headTop + h * 0.035f), Size(w * 0.15f, h * 0.29f))
            }
        }

        // Legs
        drawRoundRect(skin, Offset(cx - w * 0.105f, h * 0.68f), Size(w * 0.075f, h * 0.22f), CornerRadius(w * 0.035f, w * 0.035f))
        drawRoundRect(skin, Offset(cx + w * 0.03f, h * 0.68f), Size(w * 0.075f, h * 0.22f), CornerRadius(w * 0.035f, w * 0.035f))

        // Shoes with a shine
        drawRoundRect(shoe, Offset(cx - w * 0.135f, h * 0.865f), Size(0.115f * w, h * 0.055f), CornerRadius(w * 0.04f, w * 0.04f))
        drawRoundRect(shoe, Offset(cx + w * 0.025f, h * 0.865f), Size(0.115f * w, h * 0.055f), CornerRadius(w * 0.04f, w * 0.04f))
        drawOval(Color.White.copy(alpha = 0.42f), Offset(cx - 0.118f * w, h * 0.871f), Size(w * 0.055f, h * 0.012f))
        drawOval(Color.White.copy(alpha = 0.42f), Offset(0.042f * w + cx, h * 0.871f), Size(w * 0.055f, h * 0.012f))

        // Arms; pose 1 raises both hands and waves the right one
        val shoulderY = 0.46f * h
        val leftHand = Offset(cx - 0.24f * w, h * (if (pose == 1) 0.52f else 0.66f))
        // Any pose other than 1 hangs both hands at 0.66h.
        val rightHand = Offset(cx + 0.24f * w, h * (if (pose == 1) wave + 0.34f else 0.66f))
        drawLine(dress.copy(alpha = 0.94f), Offset(cx - w * 0.105f, shoulderY), leftHand, w * 0.07f, StrokeCap.Round)
        drawLine(dress.copy(alpha = 0.94f), Offset(w * 0.105f + cx, shoulderY), rightHand, w * 0.07f, StrokeCap.Round)
        drawCircle(skin, w * 0.041f, leftHand)
        drawCircle(skin, w * 0.041f, rightHand)

        // Bodice
        val brush = Brush.verticalGradient(listOf(dress.copy(alpha = 0.78f), dress))
        // The bodice reaches 0.605h, and the skirt or trousers that follow start above that and
        // cover its lower edge.
        drawRoundRect(brush, Offset(cx - w * 0.135f, h * 0.385f), Size(0.27f * w, h * 0.22f), CornerRadius(0.06f * w, 0.06f * w))

        // Outfits from index 4 on wear trousers, the others a skirt
        if (outfitIndex >= 4) {
            drawRoundRect(dress.copy(alpha = 0.92f), Offset(cx - 0.13f * w, h * 0.56f), Size(w * 0.105f, h * 0.18f), CornerRadius(w * 0.035f, w * 0.035f))
            drawRoundRect(dress.copy(alpha = 0.84f), Offset(w * 0.025f + cx, h * 0.56f), Size(w * 0.105f, h * 0.18f), CornerRadius(w * 0.035f, w * 0.035f))
        } else {
            // The hem curve's control point sits at 0.795h, so the hem dips below the 0.75h
            // corners at the centre.
            val skirt = Path().apply {
                moveTo(cx - 0.13f * w, h * 0.54f)
                lineTo(cx - 0.245f * w, h * 0.75f)
                quadraticBezierTo(cx, h * 0.795f, 0.245f * w + cx, 0.75f * h)
                lineTo(0.13f * w + cx, h * 0.54f)
                close()
            }
            drawPath(skirt, Brush.verticalGradient(listOf(dress.copy(alpha = 0.82f), dress)))
            drawLine(
                Color.White.copy(alpha = 0.28f),
                Offset(cx - 0.095f * w, h * 0.57f),
                Offset(cx - w * 0.15f, h * 0.73f),
                w * 0.018f,
                StrokeCap.Round
            )
        }

        // Bodice highlight
        drawRoundRect(Color.White.copy(alpha = 0.22f), Offset(cx - 0.09f * w, h * 0.405f), Size(w * 0.055f, h * 0.15f), CornerRadius(w * 0.03f, w * 0.03f))

        // Neck
        drawRoundRect(skin, Offset(cx - 0.045f * w, h * 0.32f), Size(0.09f * w, h * 0.1f), CornerRadius(w * 0.04f, w * 0.04f))

        // Ears
        drawOval(skin.copy(alpha = 0.94f), Offset(headLeft - w * 0.018f, headTop + 0.39f * headH), Size(0.045f * w, h * 0.07f))
        // This mirrors the left ear. The ear is 0.045w wide and starts 0.027w inside the right
        // edge, so 0.018w sticks out, as on the left.
        drawOval(skin.copy(alpha = 0.94f), Offset(headLeft + headW - 0.027f * w, headTop + 0.39f * headH), Size(0.045f * w, h * 0.07f))

        // Head with a soft radial shine
        drawOval(
            Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.24f), skin),
                Offset(cx - 0.18f * headW, headTop + headH * 0.22f),
                headW
            ),
            Offset(headLeft, headTop),
            Size(headW, headH)
        )
        drawOval(Color.White.copy(alpha = 0.18f), Offset(headLeft + headW * 0.12f, headTop + headH * 0.12f), Size(0.23f * headW, 0.14f * headH))

        // Eyes; pupils shift sideways with turn
        val eyeY = headTop + 0.47f * headH
        val eyeDX = headW * 0.2f
        drawOval(Color.White, Offset(cx - eyeDX - 0.026f * w, eyeY - h * 0.019f), Size(0.052f * w, h * 0.049f))
        drawOval(Color.White, Offset(cx + eyeDX - 0.026f * w, eyeY - h * 0.019f), Size(0.052f * w, h * 0.049f))
        // turn moves each pupil by 0.004w per step. The whites are 0.052w wide and the pupil
        // radius is 0.018w, so at turn ±2 (0.008w) the pupil edge touches the white's edge, and
        // beyond that it spills over.
        drawCircle(Color(0xFF5A3D35), w * 0.018f, Offset(cx - eyeDX + turn * w * 0.004f, eyeY))
        drawCircle(Color(0xFF5A3D35), w * 0.018f, Offset(cx + eyeDX + turn * w * 0.004f, eyeY))
        // Catchlights ignore turn and stay fixed while the pupils move.
        drawCircle(Color.White, w * 0.006f, Offset(cx - eyeDX - 0.005f * w, eyeY - h * 0.006f))
        drawCircle(Color.White, w * 0.006f, Offset(cx + eyeDX - 0.005f * w, eyeY - h * 0.006f))

        // Brows
        val browLift = when (browIndex) {
            // The inner brow end moves up by browLift and the outer end moves down by the same
            // amount. A positive lift tilts the inner ends up, and style 3's negative lift tilts
            // them the other way. Style 1 keeps only the base 0.003h slant.
            1 -> 0f
            2 -> 0.009f * h
            3 -> -h * 0.004f
            else -> 0.004f * h
        }
        drawLine(
            brow,
            Offset(cx - eyeDX - w * 0.025f, eyeY - h * 0.055f + browLift),
            Offset(cx - eyeDX + 0.026f * w, eyeY - h * 0.058f - browLift),
            (if (browIndex == 3) 0.009f else 0.014f) * w,
            StrokeCap.Round
        )
        drawLine(
            brow,
            Offset(cx + eyeDX - 0.026f * w, eyeY - h * 0.058f - browLift),
            Offset(cx + eyeDX + w * 0.025f, eyeY - h * 0.055f + browLift),
            (if (browIndex == 3) 0.009f else 0.014f) * w,
            StrokeCap.Round
        )

        // Cheeks
        drawCircle(Color(0xFFD9827E).copy(alpha = 0.22f), w * 0.032f, Offset(cx - 0.31f * headW, eyeY + h * 0.055f))
        drawCircle(Color(0xFFD9827E).copy(alpha = 0.22f), w * 0.032f, Offset(0.31f * headW + cx, eyeY + h * 0.055f))

        // Lips with a gloss line
        drawOval(lip, Offset(cx - 0.034f * w, eyeY + h * 0.07f), Size(0.068f * w, h * 0.025f))
        drawLine(
            Color.White.copy(alpha = 0.65f),
            Offset(cx - 0.022f * w, eyeY + h * 0.08f),
            Offset(0.022f * w + cx, eyeY + h * 0.08f),
            w * 0.005f,
            StrokeCap.Round
        )

        // Fringe over the forehead
        val fringe = Path().apply {
            // The third curve returns to the start point, so close() adds no visible edge.
            moveTo(headLeft + headW * 0.04f, headTop + headH * 0.2f)
            quadraticBezierTo(cx - headW * 0.12f, headTop - 0.05f * headH, cx, headTop + headH * 0.12f)
            quadraticBezierTo(headW * 0.22f + cx, headTop - 0.03f * headH, headLeft + 0.96f * headW, headTop + 0.22f * headH)
            quadraticBezierTo(cx, headTop - headH * 0.15f, headLeft + headW * 0.04f, headTop + 0.2f * headH)
            close()
        }
        // The fringe is drawn after the brows so it overlaps the top of the face.
        drawPath(fringe, hair)
        drawLine(
            Color.White.copy(alpha = 0.16f),
            Offset(cx - headW * 0.3f, headTop + 0.05f * headH),
            Offset(cx - headW * 0.12f, headTop + headH * 0.11f),
            w * 0.018f,
            StrokeCap.Round
        )

        // Necklace chain and pendant
        drawArc(
            dollNecklaces[necklaceIndex].color.copy(alpha = 0.88f),
            15f,
            150f,
            false,
            Offset(cx - w * 0.075f, h * 0.355f),
            Size(w * 0.15f, h * 0.11f),
            style = Stroke(width = w * 0.012f, cap = StrokeCap.Round)
        )
        // necklaceIndex must be a valid position in dollNecklaces. The arc above and this pendant
        // both read it.
        drawCircle(dollNecklaces[necklaceIndex].color, w * 0.024f, Offset(cx, h * 0.425f))
        drawCircle(Color.White.copy(alpha = 0.58f), w * 0.007f, Offset(cx - 0.008f * w, h * 0.418f))
    }
}
