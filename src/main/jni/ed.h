/*
 * Plain C entry points of the native library "ed" (the JNI functions in ed.c call them).
 */
#ifndef ED_H
#define ED_H

/* Writes the register token of a challenge (64 hex digits and a NUL) to out. */
void ed_register_token(const char *challenge, char out[65]);

/* Counts the numbered user folders in users_dir; 1 when there are none or it cannot be read. */
int ed_number_accounts(const char *users_dir);

#endif
