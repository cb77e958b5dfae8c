/* Stand-in for libmegjb, the native library of the CMCC game base billing SDK that CmgameApplication loads: empty. */
