/*
 * Draws the two browsing screens of the game catalog: a hall of category cards and a shelf of game
 * cards for one category. CategoryHallScreen builds one CategoryPortal per category that has at
 * least one game, and reports a tap through onSelectCategory. CategoryShelfScreen filters the same
 * catalog to one category, shows a GameCard per game, and reports taps through onSelectGame or
 * onBack. Both screens size their cards from the height BoxWithConstraints measures, layer a
 * tinted gradient over a themed background, and keep the entertainment-time button in the top row.
 */
package com.eldevan.starsprout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eldevan.starsprout.data.GameCategory
import com.eldevan.starsprout.data.GameDefinition
import com.eldevan.starsprout.ui.theme.ink
import com.eldevan.starsprout.ui.theme.mango

@Composable
fun CategoryHallScreen(
  catalog: List<GameDefinition>,
  entertainmentTime: EntertainmentTimeController,
  onSelectCategory: (GameCategory) -> Unit,
) {
  // Keeps the declaration order of GameCategory.entries and drops any category with no game in the
  // catalog, so an empty catalog yields an empty row.
  val categories = GameCategory.entries.filter { category -> catalog.any { it.category == category } }

  BoxWithConstraints(Modifier.fillMaxSize()) {
    // Card height is the available height minus room for the header, clamped; for example a 700dp
    // screen gives 546dp, and a 400dp screen gives 246dp, which is raised to 286dp.
    val cardHeight = (maxHeight - 154.dp).coerceIn(286.dp, 560.dp)
    // Width follows height at a 0.68 ratio, then is clamped on its own; 546dp gives about 371dp,
    // while 286dp gives about 194dp, which is raised to 218dp.
    val cardWidth = (cardHeight * 0.68f).coerceIn(218.dp, 380.dp)
    MagicLobbyBackground()
    // Drawn after the background and before the content, this gradient darkens the top and bottom
    // edges and leaves the middle clear.
    Box(
      Modifier
        .fillMaxSize()
        .background(
          Brush.verticalGradient(
            listOf(
              ink.copy(alpha = 0.18f),
              Color.Transparent,
              ink.copy(alpha = 0.16f),
            ),
          ),
        ),
    )
    Column(
      Modifier
        .fillMaxSize()
        .statusBarsPadding()
        .padding(horizontal = 18.dp, vertical = 12.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The weighted spacer takes all free width, so the entertainment-time button sits at the
        // right end of the row.
        Spacer(modifier = Modifier.weight(1f))
        EntertainmentTimeButton(entertainmentTime)
      }
      Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          "✦ 选择游戏小屋 ✦",
          color = Color.White,
          fontSize = 27.sp,
          fontWeight = FontWeight.ExtraBold,
        )
        Text(
          "左右滑一滑，点卡片就能开始玩",
          color = Color.White.copy(alpha = 0.94f),
          fontSize = 15.sp,
          fontWeight = FontWeight.Bold,
        )
      }
      Spacer(Modifier.height(8.dp))
      // weight(1f) gives the row whatever height the header leaves, and vertical centering places
      // the clamped cards within it.
      LazyRow(
        modifier = Modifier
          .fillMaxWidth()
          .weight(1f),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // first always finds a match, because every category in the list was kept only when some
        // game in the catalog had that category; the first such game supplies the cover.
        items(categories) { category ->
          CategoryPortal(
            category = category,
            coverGame = catalog.first { it.category == category },
            width = cardWidth,
            height = cardHeight,
            onClick = { onSelectCategory(category) },
          )
        }
      }
    }
  }
}

@Composable
private fun CategoryPortal(
  category: GameCategory,
  coverGame: GameDefinition,
  width: Dp,
  height: Dp,
  onClick: () -> Unit,
) {
  val context = LocalContext.current
  val colors = categoryColors(category)
  // The drawable name is built from the cover game's id with hyphens replaced by underscores, as
  // Android resource names cannot contain hyphens; an id like "a-b" looks up game_cover_a_b.
  // getIdentifier returns 0 when no such drawable exists.
  val coverResource = context.resources.getIdentifier(
    "game_cover_" + coverGame.id.replace('-', '_'),
    "drawable",
    context.packageName,
  )
  val shape = RoundedCornerShape(32.dp)
  Surface(
    onClick = onClick,
    shape = shape,
    color = Color.Transparent,
    border = BorderStroke(3.dp, Color.White.copy(alpha = 0.7f)),
  ) {
    // The background is given the shape so the gradient has rounded corners, and the clip that
    // follows crops the cover image and overlays to the same 32dp corners.
    Box(
      modifier = Modifier
        .width(width)
        .height(height)
        .background(Brush.linearGradient(colors), shape)
        .clip(shape),
    ) {
      // Without a matching drawable the card shows only the category gradient under the overlay.
      if (coverResource != 0) {
        Image(
          painter = painterResource(coverResource),
          contentDescription = category.title + "游戏绘本封面",
          modifier = Modifier.fillMaxSize(),
          contentScale = ContentScale.Crop,
        )
      }
      // The overlay turns almost opaque ink toward the bottom, where SpaceBetween places the title
      // column, so the white text stays readable over any cover.
      Box(
        Modifier
          .fillMaxSize()
          .background(
            Brush.verticalGradient(
              listOf(
                Color.Black.copy(alpha = 0.04f),
                Color.Transparent,
                ink.copy(alpha = 0.9f),
              ),
            ),
          ),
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
          Text(
            category.emoji,
            fontSize = 35.sp,
            modifier = Modifier
              .background(Color.White.copy(alpha = 0.88f), CircleShape)
              .padding(10.dp),
          )
          Spacer(Modifier.weight(1f))
          Text("➜", color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.Bold)
        }
        Column(
          verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
          Text(
            category.title,
            color = Color.White,
            fontSize = 31.sp,
            fontWeight = FontWeight.ExtraBold,
          )
          Text(
            "点卡片，马上开始",
            color = Color.White.copy(alpha = 0.92f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
          )
          // STORYBOOKS and VIDEO_SCIENCE get their own button text; every other category falls
          // back to the shared game-shelf label.
          val label = when (category) {
            GameCategory.STORYBOOKS -> "▶  打开绘本书架"
            GameCategory.VIDEO_SCIENCE -> "▶  进入科普影厅"
            else -> "▶  进入游戏书架"
          }
          Text(
            label,
            color = ink,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier
              .background(Color.White.copy(alpha = 0.94f), CircleShape)
              .padding(horizontal = 12.dp, vertical = 8.dp),
          )
        }
      }
    }
  }
}

@Composable
fun CategoryShelfScreen(
  category: GameCategory,
  catalog: List<GameDefinition>,
  entertainmentTime: EntertainmentTimeController,
  onBack: () -> Unit,
  onSelectGame: (GameDefinition) -> Unit,
) {
  // Only games whose category matches are listed, in catalog order; if none match, the row is
  // simply empty.
  val games = catalog.filter { it.category == category }
  BoxWithConstraints(Modifier.fillMaxSize()) {
    // Same sizing scheme as the hall with a larger header reserve and bounds; a 700dp screen gives
    // 536dp high by about 386dp wide (536 × 0.72).
    val cardHeight = (maxHeight - 164.dp).coerceIn(300.dp, 570.dp)
    val cardWidth = (cardHeight * 0.72f).coerceIn(230.dp, 410.dp)
    FairytaleWorldBackground()
    Box(
      Modifier
        .fillMaxSize()
        .background(
          Brush.verticalGradient(
            listOf(
              ink.copy(alpha = 0.16f),
              Color.Transparent,
              ink.copy(alpha = 0.18f),
            ),
          ),
        ),
    )
    Column(
      Modifier
        .fillMaxSize()
        .statusBarsPadding()
        .padding(horizontal = 18.dp, vertical = 13.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Back button; it only calls onBack, and leaving the screen is up to the caller.
        Surface(
          onClick = onBack,
          shape = RoundedCornerShape(18.dp),
          color = Color.White.copy(alpha = 0.92f),
          border = BorderStroke(2.dp, mango.copy(alpha = 0.78f)),
        ) {
          Text("←", modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        }
        Spacer(Modifier.width(12.dp))
        // The weighted title column fills the space between the back button and the timer button,
        // so a long title takes the leftover width instead of pushing the timer button off the
        // row.
        Column(
          modifier = Modifier.weight(1f),
          horizontalAlignment = Alignment.Start,
        ) {
          Text(
            category.emoji + " " + category.title + "游戏书架",
            color = Color.White,
            fontSize = 27.sp,
            fontWeight = FontWeight.ExtraBold,
          )
          Text("挑一张卡片，马上开始玩", color = Color.White.copy(alpha = 0.92f), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        EntertainmentTimeButton(entertainmentTime)
      }
      Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          "✦ 选择一本游戏绘本 ✦",
          color = Color.White,
          fontSize = 27.sp,
          fontWeight = FontWeight.ExtraBold,
        )
        Text(
          "左右滑动，点“开始”就直接进入游戏",
          color = Color.White.copy(alpha = 0.94f),
          fontSize = 14.sp,
          fontWeight = FontWeight.Bold,
        )
      }
      Spacer(Modifier.height(7.dp))
      LazyRow(
        modifier = Modifier
          .fillMaxWidth()
          .weight(1f),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Keying items by game id ties each card's composition to its game when the list changes;
        // Compose requires these keys to be unique within the row.
        items(games, key = { it.id }) { game ->
          GameCard(
            game = game,
            width = cardWidth,
            height = cardHeight,
            onClick = { onSelectGame(game) },
          )
        }
      }
    }
  }
}
