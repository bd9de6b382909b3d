package com.eldevan.starsprout.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.GameDefinition
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango

@Composable
fun GameCard(
    game: GameDefinition,
    width: Dp,
    height: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Optional cover art, looked up by name from the game id; 0 when there is none.
    val coverResId = remember(game.id) {
        context.resources.getIdentifier(
            "game_cover_${game.id.replace('-', '_')}",
            "drawable",
            context.packageName,
        )
    }
    val shape = RoundedCornerShape(34.dp)

    // Shadow comes before clip so the shadow is not clipped away; the clip after it keeps the
    // cover image inside the rounded corners.
    Box(
        modifier = modifier
            .size(width, height)
            .clickable(onClick = onClick)
            .heightIn(min = 282.dp)
            .shadow(elevation = 13.dp, shape = shape, spotColor = ink.copy(alpha = 0.26f))
            .background(categoryColors(game.category).first(), shape)
            .clip(shape)
            .border(width = 3.dp, color = mango.copy(alpha = 0.86f), shape = shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // getIdentifier returns 0 when no drawable matches, and painterResource cannot load id 0,
        // so in that case the card shows only the category colour.
        if (coverResId != 0) {
            Image(
                painter = painterResource(coverResId),
                contentDescription = "${game.title}绘本封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // Drawn after the image so it covers it. With stops at 0, 0.5 and 1, the top half stays
        // clear and only the bottom half darkens, so the white title text stays readable over any
        // cover.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Transparent,
                            ink.copy(alpha = 0.84f),
                        ),
                    )
                )
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(19.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(Color.White.copy(alpha = 0.78f), RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = game.category.emoji, fontSize = 30.sp)
                }
                // Pushes the play or lock badge to the end edge.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = if (game.available) "▶" else "🔒",
                    modifier = Modifier
                        .background(mango.copy(alpha = 0.94f), CircleShape)
                        .padding(10.dp),
                    fontSize = 18.sp,
                )
            }
            Row(
                modifier = Modifier
                    .background(ink.copy(alpha = 0.55f), RoundedCornerShape(19.dp))
                    .padding(horizontal = 13.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the text the remaining width, so the start chip keeps its size
                // and long titles are cut with an ellipsis.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = game.title,
                        color = Color.White,
                        fontSize = 23.sp,
                        fontWeight = FontWeight.ExtraBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(
                        text = if (game.available) game.subtitle else "正在建造中",
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // Unavailable games get the placeholder subtitle and no start chip.
                if (game.available) {
                    Text(
                        text = "▶ 开始",
                        modifier = Modifier
                            .background(mango.copy(alpha = 0.96f), CircleShape)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        color = ink,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
        }

        // Declared last, so it draws over the cover and text. It is a stripe on the start edge,
        // centred vertically and 78% of the card height.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 10.dp)
                .width(8.dp)
                .fillMaxHeight(0.78f)
                .background(mango.copy(alpha = 0.7f), CircleShape)
        )
    }
}
