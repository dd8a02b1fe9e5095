    /** The image preview: one page per picture, the picture as wide as the screen. */
    @Test
    public void previewPagesShowOnePicturePerUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.view.GestureDetector detector = new android.view.GestureDetector(activity,
                new android.view.GestureDetector.SimpleOnGestureListener());
        java.util.List<String> urls = java.util.Arrays.asList("http://img.example/a.jpg", "http://img.example/b.jpg");
        android.graphics.Bitmap placeholder = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(activity, detector, urls, placeholder);
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        View page = pager.getChildAt(0);
        ImageView picture = (ImageView) page.findViewById(R.id.iv_big);
        assertNotNull(picture.getDrawable());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, picture.getLayoutParams().width);
    }
