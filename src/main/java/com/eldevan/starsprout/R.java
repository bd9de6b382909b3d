package com.eldevan.starsprout;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131230723;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon = 2130968576;
        public static int game_cover_ai_draw_guess = 2130968577;
        public static int game_cover_animal_sounds = 2130968578;
        public static int game_cover_chinese_match = 2130968579;
        public static int game_cover_clock_master = 2130968580;
        public static int game_cover_color_trap = 2130968581;
        public static int game_cover_draw_guess = 2130968582;
        public static int game_cover_english_listen = 2130968583;
        public static int game_cover_free_canvas = 2130968584;
        public static int game_cover_fruit_catcher = 2130968585;
        public static int game_cover_hidden_objects = 2130968586;
        public static int game_cover_idiom_pictures = 2130968587;
        public static int game_cover_instrument_ears = 2130968588;
        public static int game_cover_jigsaw = 2130968589;
        public static int game_cover_kid_sudoku = 2130968590;
        public static int game_cover_little_detective = 2130968591;
        public static int game_cover_little_lab = 2130968592;
        public static int game_cover_magic_bakery = 2130968593;
        public static int game_cover_magic_builder = 2130968594;
        public static int game_cover_magic_closet = 2130968595;
        public static int game_cover_make_ten = 2130968596;
        public static int game_cover_math_battle = 2130968597;
        public static int game_cover_maze = 2130968598;
        public static int game_cover_memory_match = 2130968599;
        public static int game_cover_number_flash = 2130968600;
        public static int game_cover_number_slider = 2130968601;
        public static int game_cover_odd_one_out = 2130968602;
        public static int game_cover_one_line = 2130968603;
        public static int game_cover_pattern = 2130968604;
        public static int game_cover_pet_care = 2130968605;
        public static int game_cover_phonics_train = 2130968606;
        public static int game_cover_picture_book = 2130968607;
        public static int game_cover_radical_builder = 2130968608;
        public static int game_cover_reaction = 2130968609;
        public static int game_cover_red_light = 2130968610;
        public static int game_cover_rhythm_tap = 2130968611;
        public static int game_cover_rotating_blocks = 2130968612;
        public static int game_cover_route_memory = 2130968613;
        public static int game_cover_schulte_grid = 2130968614;
        public static int game_cover_sentence_maker = 2130968615;
        public static int game_cover_sequence_memory = 2130968616;
        public static int game_cover_silly_scene = 2130968617;
        public static int game_cover_simon_directions = 2130968618;
        public static int game_cover_space_trip = 2130968619;
        public static int game_cover_spot_difference = 2130968620;
        public static int game_cover_story_chain = 2130968621;
        public static int game_cover_supermarket = 2130968622;
        public static int game_cover_tangram = 2130968623;
        public static int game_cover_tracking_balls = 2130968624;
        public static int game_cover_whats_missing = 2130968625;
        public static int game_cover_word_builder = 2130968626;
        public static int game_cover_word_shooter = 2130968627;
        public static int starsprout_hero = 2130968628;
        public static int starsprout_title_logo = 2130968629;
        public static int storybook_game_stage = 2130968647;
        public static int storybook_magic_lobby = 2130968648;
        public static int storybook_playground_world = 2130968649;
    }

    public static final class style {
        private style() {}

        public static int Theme_StarSprout = 2131296265;
    }
}
