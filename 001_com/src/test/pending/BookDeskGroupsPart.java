    /** Adding books to the shelf: books grouped under titles, checked across groups by book id. */
    @Test
    public void groupedBooksAreCheckedTogetherByBookId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddBooksOnShelfAdapter adapter = new AddBooksOnShelfAdapter(activity, R.layout.list_item_group_item_book_shelf,
                R.layout.list_item_group_title_book_shelf);
        final List<String> events = new ArrayList<>();
        adapter.addOnActionListener(new AddBooksOnShelfAdapter.OnActionListener() {
            @Override
            public void onBookClick(SelectBookState book) {
                events.add("open " + book.getBookState().title);
            }

            @Override
            public void onBookCheckChanged(SelectBookState book, boolean checked) {
                events.add((checked ? "check " : "uncheck ") + book.getBookState().title);
            }
        });
        List<GroupWrapRecyclerViewBaseAdapter.BookGroup<SelectBookState, String>> groups = new ArrayList<>();
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(
                new ArrayList<>(Arrays.asList(book("1", "Dune"), book("2", "Emma"))), "Reading"));
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(
                new ArrayList<>(Arrays.asList(book("2", "Emma"))), "Recent"));
        adapter.setGroups(groups);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        layout(list);

        // Reading, Dune, Emma, Recent, Emma
        assertEquals(5, adapter.getItemCount());
        assertEquals("Reading", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals("Recent", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_group_title)).getText().toString());
        // title rows take the whole width of the grid
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(3));

        // a click on a row toggles its box; the same book in the other group is checked too
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(list);
        assertEquals("check Emma", events.get(0));
        assertTrue(groups.get(1).getItem(0).isChecked());
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cb_check)).isChecked());
    }
