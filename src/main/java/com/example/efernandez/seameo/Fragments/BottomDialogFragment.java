/*
 * Bottom sheet that shows and changes two pieces of state: the view mode stored in BaseFragment's
 * preferences, and MainActivity's delete mode. The radio buttons start from the stored mode, and
 * clicking one stores it and has each tab that has a view re-read it. The checkbox starts from the
 * activity's flag and writes back to it. Each change dismisses the sheet.
 */
package com.example.efernandez.seameo.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.efernandez.seameo.MainActivity;
import com.example.efernandez.seameo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet of the library: show the books as a list or a grid, and select books to delete.
 */
public class BottomDialogFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seameo_bottom_sheet, container, false);
        // A missing key counts as list; both buttons are set explicitly so exactly one starts
        // checked.
        String mode = requireContext().getSharedPreferences(BaseFragment.PREFERENCES, Context.MODE_PRIVATE)
                .getString(BaseFragment.VIEW_MODE, BaseFragment.LIST);
        RadioButton list = view.findViewById(R.id.viewList);
        RadioButton grid = view.findViewById(R.id.viewGrid);
        list.setChecked(!BaseFragment.GRID.equals(mode));
        grid.setChecked(BaseFragment.GRID.equals(mode));
        list.setOnClickListener(v -> setViewMode(BaseFragment.LIST));
        grid.setOnClickListener(v -> setViewMode(BaseFragment.GRID));

        // The host must be MainActivity itself, not only an ItemListener, or this cast throws.
        final MainActivity activity = (MainActivity) requireActivity();
        CheckBox deleteMode = view.findViewById(R.id.deleteMode);
        deleteMode.setChecked(activity.isDeleteMode());
        deleteMode.setOnClickListener(v -> {
            // The click has already toggled the box, so isChecked is the new state.
            activity.setDeleteMode(deleteMode.isChecked());
            dismiss();
        });
        return view;
    }

    private void setViewMode(String mode) {
        // apply writes to disk later, but it updates the in-memory preferences at once, so
        // updateMode below already reads the new value.
        requireContext().getSharedPreferences(BaseFragment.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(BaseFragment.VIEW_MODE, mode).apply();
        for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped because updateMode touches RecyclerViews that
            // exist only after onViewCreated.
            if (fragment instanceof BaseFragment && fragment.getView() != null) {
                ((BaseFragment) fragment).updateMode();
            }
        }
        dismiss();
    }
}
