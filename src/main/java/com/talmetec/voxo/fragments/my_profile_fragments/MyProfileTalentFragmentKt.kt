package com.talmetec.voxo.fragments.my_profile_fragments
